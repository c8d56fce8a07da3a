/*
 * Turns an activity-result round trip into an Observable. pick adds a headless PickerFragment,
 * starts the intent from it and returns the fragment's subject, which onActivityResult fills and
 * completes. create builds a picker through its no-argument constructor.
 */
package com.elvotix.yhb.rximagepicker.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.elvotix.yhb.rximagepicker.entity.Result
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxImagePicker {
    /** A picker of the given kind. */
    fun <T> create(pickerClass: Class<T>): T = pickerClass.newInstance()

    /**
     * Starts intent from a headless fragment and emits a Result per returned uri, or output when
     * the intent writes its image there; a cancelled pick completes empty.
     */
    fun pick(activity: FragmentActivity, intent: Intent, output: Uri? = null): Observable<Result> {
        val fragment = PickerFragment()
        fragment.output = output
        // commitNow attaches the fragment at once; startActivityForResult on a fragment that is
        // not yet added would throw.
        activity.supportFragmentManager.beginTransaction().add(fragment, "RxImagePicker").commitNowAllowingStateLoss()
        fragment.startActivityForResult(intent, 1)
        return fragment.results
    }

    class PickerFragment : Fragment() {
        /**
         * A PublishSubject replays nothing, so only subscribers present when the result arrives
         * receive it.
         */
        internal val results: PublishSubject<Result> = PublishSubject.create()
        internal var output: Uri? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // The fragment removes itself first, so each pick leaves no fragment behind.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            if (resultCode == Activity.RESULT_OK) {
                val clip = data?.clipData
                // A preset output takes priority over any returned data, then a multi-item clip,
                // then a single data URI.
                when {
                    output != null -> results.onNext(Result(output!!))
                    clip != null -> for (i in 0 until clip.itemCount) results.onNext(Result(clip.getItemAt(i).uri))
                    data?.data != null -> results.onNext(Result(data.data!!))
                }
            }
            results.onComplete()
        }
    }
}

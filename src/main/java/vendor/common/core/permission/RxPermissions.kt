/*
 * request returns Observable.just(true) when every permission is already held. Otherwise it adds a
 * headless PermissionFragment and asks through it. The fragment's AsyncSubject emits one Boolean
 * and then completes, so subscribers get the answer whether they subscribe before or after it
 * arrives.
 */
package vendor.common.core.permission

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

/**
 * Runtime permission requests as an Observable of one Boolean: true when every permission is granted.
 */
class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val fragment = PermissionFragment()
        // Committing now attaches the fragment at once; requestPermissions on a fragment that is
        // not yet attached would throw.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        fragment.requestPermissions(permissions, REQUEST_CODE)
        return fragment.result
    }

    /** Headless fragment that receives the answer of one request. */
    class PermissionFragment : Fragment() {
        internal val result: AsyncSubject<Boolean> = AsyncSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            // An empty result, as when the request is interrupted, counts as false.
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}

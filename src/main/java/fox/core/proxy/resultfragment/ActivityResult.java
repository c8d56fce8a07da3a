/*
 * ActivityResult adds a hidden fragment under a unique tag and starts the target screen from it.
 * When the answer comes back, the fragment removes itself and then passes the tag and result to
 * the callback that was set before starting.
 */
package fox.core.proxy.resultfragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * Starts a screen for a result from any activity: a headless fragment added to the activity asks
 * for it, hands the answer to the callback and removes itself.
 */
public class ActivityResult {
    private static final String TAG = "ActivityResult";
    /**
     * Shared by all instances and only ever incremented, so tags run "ActivityResult1",
     * "ActivityResult2" and so on, and stay distinct within the process.
     */
    private static int count;

    private final Activity activity;
    private ResultCallBack callBack;

    private ActivityResult(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResult with(Activity activity) {
        return new ActivityResult(activity);
    }

    public ActivityResult setOnResultCallBack(ResultCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        String tag = TAG + (++count);
        ResultFragment fragment = new ResultFragment();
        // The callback is copied into the fragment at start time; calling setOnResultCallBack
        // later does not affect a request already started.
        fragment.callBack = callBack;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        // Runs the add now, because the fragment must be attached to the activity before it can
        // call startActivityForResult.
        manager.executePendingTransactions();
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            fragment.remove();
            callBack.onError(tag, e.getMessage());
        }
    }

    public static class ResultFragment extends Fragment {
        ResultCallBack callBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The tag is read before removal so the callback can still match the answer to its
            // request.
            String tag = getTag();
            remove();
            if (callBack != null) {
                callBack.onActivityResult(tag, requestCode, resultCode, data);
            }
        }

        void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

package fox.core.proxy.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * Starts an activity for its result from any activity and hands the result to a callback, through
 * a fragment without a view that it adds for that request.
 */
public class ActResultRequest {
    private static final String TAG = "ActResultRequest";

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static ActResultRequest init() {
        return new ActResultRequest();
    }

    public void startForResult(Activity activity, Intent intent, int requestCode, Callback callback) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets this run even after the activity saved its state.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Attaches the fragment now, because startActivityForResult on an unattached fragment
        // throws.
        manager.executePendingTransactions();
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself after one result, so each request leaves none behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

/*
 * Shows the splash layout while the app's boot sequence runs off the main thread, then decides
 * what happens to the host activity. BootManager.load returns a status array that is scanned in
 * order. A FAIL or code 4 finishes the activity, code 3 relaunches the app, and anything else
 * counts as success. Success is held back until the splash has been up at least MIN_STAY_DURATION
 * since the view was created, then published as true through finishBootObservable.
 */
package fox.app.startup.splash;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlario.mobile.engine.boot.BootManager;
import com.torlario.mobile.engine.boot.Status;

import fox.app.ProgressMonitor;
import fox.app.R;
import fox.core.Platform;
import fox.core.threadpool.YuExecutors;

public class SplashFragment extends Fragment {

    private static final String TAG = "SplashFragment";
    /**
     * Minimum splash time in milliseconds, counted from onViewCreated.
     */
    private static final long MIN_STAY_DURATION = 500;
    private long startTime;

    /**
     * Only ever receives true, posted from the boot thread; the other outcomes finish the activity
     * instead of posting.
     */
    private final MutableLiveData<Boolean> finishBootObservable = new MutableLiveData<>();

    public MutableLiveData<Boolean> getFinishBootObservable() {
        return finishBootObservable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes no parent, so the layout's root parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.splash, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTime = System.currentTimeMillis();
        boot();
    }

    public void boot() {
         Runnable task = new Runnable(){
             @Override
             public void run(){
                ProgressMonitor monitor = new ProgressMonitor();
                // Runs synchronously on the executor thread, with a new monitor for each boot.
                Status[] status = BootManager.load(Platform.getInstance().getApplicationContext(), monitor);
                // The first status with FAIL, 3 or 4 decides the outcome and ends the scan; an
                // empty array goes straight to finishBoot().
                for (int i = 0; i < status.length; i++) {
                    if (status[i].getResultCode() == Status.FAIL) {
                        cancelBoot();
                        return;
                    } else if (status[i].getResultCode() == 3) {
                        reBoot();
                        return;
                    } else if (status[i].getResultCode() == 4) {
                        cancelBoot();
                        return;
                    }
                }
                finishBoot();
             }
         };
        YuExecutors.getInstance().execute(task, TAG);
    }

    public void cancelBoot() {
        // Null once the fragment is detached, in which case nothing is finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void reBoot() {
        // Finishes this activity, then relaunches the app's launch intent so it boots again from
        // the start; once the splash has left its activity there is nothing to restart.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // With CLEAR_TOP, a launch activity already in the task has the activities above it
        // cleared instead of another copy being stacked.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launchIntent);
    }

    private void finishBoot() {
        // Example: a boot that took 200 ms sleeps 300 ms more, while one that took 700 ms posts at
        // once.
        long finishTime = System.currentTimeMillis() - startTime;
        if(finishTime < MIN_STAY_DURATION){
            try{
                Thread.sleep(MIN_STAY_DURATION - finishTime);
            }catch (InterruptedException ie){

            }
        }
        // postValue is used because this runs on the executor thread; observers receive the value
        // on the main thread.
        finishBootObservable.postValue(true);
    }
}

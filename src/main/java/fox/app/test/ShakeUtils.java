/*
 * Turns a device shake into a test dialog for pointing the app's web view at a chosen address.
 * init wires one instance to an activity: it keeps the activity through a static weak reference,
 * creates the accelerometer listener from the application context, and registers an app-wide
 * lifecycle callback. That callback starts listening on every activity resume and stops on every
 * pause. A reading above SENSOR_VALUE on any axis opens a dialog listing built-in addresses
 * followed by saved ones, plus a text box with a Go button. Picking or typing an address replaces
 * the fragment in R.id.webViewContainer with a WebViewFragment started there and reports it
 * through OnWebViewFragmentChange. Typed addresses are also saved under "webHistoryUrl" as a JSON
 * list.
 */
package fox.app.test;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.device.nativeui.dialog.YuAlertDialog;
import com.google.gson.reflect.TypeToken;

import fox.app.R;
import fox.core.Platform;
import fox.core.util.GsonHelper;
import fox.core.util.PreferencesUtil;
import fox.core.view.WebViewFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShakeUtils implements SensorEventListener {

    /**
     * Per-axis acceleration threshold in m/s²; gravity alone is about 9.8, so a device at rest
     * stays below it and only a sharp movement crosses it.
     */
    private static final int SENSOR_VALUE = 16;
    /**
     * Fixed addresses shown first in the dialog; they are added to each list shown but never
     * written to the saved history.
     */
    private static List<String> DEFAULT_URLS = new ArrayList<>();
    /**
     * Static, so a later init() call changes the activity that the addFragment of every earlier
     * listener targets; held weakly so the activity can still be collected.
     */
    private static WeakReference<FragmentActivity> mReferenceActivity;
    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener = null;

    static {
        DEFAULT_URLS.add("http://172.16.20.32:9527/yu-app");
        DEFAULT_URLS.add("http://172.16.20.32:9527/yu-test");
        DEFAULT_URLS.add("http://172.16.20.32:9527/yu-native");
        DEFAULT_URLS.add("http://192.168.251.163:18080/yu-test");

    }

    private ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each call builds a new instance and registers another lifecycle callback, so every call adds
     * its own sensor listener.
     */
    public static void init(FragmentActivity targetActivity, OnWebViewFragmentChange onWebViewFragmentChange) {
        mReferenceActivity = new WeakReference<>(targetActivity);
        ShakeUtils shakeUtils = new ShakeUtils(targetActivity.getApplicationContext());
        shakeUtils.setOnShakeListener (new OnShakeListener() {
            // Keeps a burst of shake events from stacking dialogs: set after show() and cleared
            // only by the dismiss listener.
            private boolean mShowed = false;

            @Override
            public void onShake() {
                if (mShowed) {
                    return;
                }
                // The dialog and its views are built on Platform's base context, not on
                // targetActivity.
                Context context = Platform.getInstance().getBaseContext();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(layoutParams);
                final Dialog dialog = new YuAlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.app_test_environment_switch_title))
                        .setView(linearLayout)
                        .setCloseButtonEnable(false)
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setOnDismissListener(dismissed -> {
                    mShowed = false;
                });

                List<String> urlList = getUrls();
                if (urlList != null && !urlList.isEmpty()) {
                    for (final String url : urlList) {
                        TextView textView = new TextView(context);
                        textView.setText(url);
                        textView.setPadding(40, 30, 40, 30);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.result_points));
                        // A tapped address is opened as listed, with no trailing-slash trimming
                        // and no save.
                        textView.setOnClickListener(view -> {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(url)) {
                                addFragment(url);
                            }
                        });
                        linearLayout.addView(textView);
                    }
                }

                final EditText editText = new EditText(context);
                LinearLayout.LayoutParams editTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setHint(R.string.app_test_environment_switch_edit_hint);
                editText.setLayoutParams(editTextParam);
                editText.setPadding(40, 30, 40, 30);
                linearLayout.addView(editText);

                Button button = new Button(context);
                button.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                button.setText("Go");
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                buttonParams.bottomMargin = 40;
                button.setPadding(40, 30, 40, 30);
                // Dismisses first, then saves and opens only a non-empty entry; saveUrl trims its
                // own copy, so the fragment still gets the text as typed.
                button.setOnClickListener(view -> {
                    dialog.dismiss();
                    String url = editText.getText().toString();
                    if (!TextUtils.isEmpty(url)) {
                        saveUrl(url);
                        addFragment(url);
                    }
                });
                linearLayout.addView(button, buttonParams);
                dialog.show();
                mShowed = true;
            }

            private List<String> getUrls() {
                // A null result from parsing the stored history is replaced by an empty list.
                List<String> urls = GsonHelper.toJsonObject((String) PreferencesUtil.getInstance().getParam("webHistoryUrl", ""), new TypeToken<List<String>>() {
                }.getType());
                if (urls == null) {
                    urls = new ArrayList<String>();
                }
                // Prepends the built-in addresses to the freshly parsed list; example: a history
                // of [a, b] is shown as the four built-in entries, then a, then b.
                urls.addAll(0, DEFAULT_URLS);
                return urls;
            }

            private void saveUrl(String url) {
                List<String> urls = GsonHelper.toJsonObject((String) PreferencesUtil.getInstance().getParam("webHistoryUrl", ""), new TypeToken<List<String>>() {
                }.getType());
                if (urls == null) {
                    urls = new ArrayList<String>();
                }
                // Drops a single trailing slash so "x/y/" and "x/y" are saved once; a new entry
                // goes at the end, and a duplicate leaves the list unchanged.
                if (url.endsWith("/")) {
                    url = url.substring(0, url.lastIndexOf("/"));
                }
                if (!urls.contains(url)) {
                    urls.add(url);
                }
                // Rewrites the whole list each time; it holds only typed addresses, never the
                // built-in ones.
                PreferencesUtil.getInstance().saveParam("webHistoryUrl", GsonHelper.toJsonString(urls));
            }

            private void addFragment(String url) {
                if (mReferenceActivity != null) {
                    FragmentActivity targetActivity = mReferenceActivity.get();
                    // Skips the swap when the activity has been collected or is finishing or
                    // destroyed.
                    if (targetActivity == null || targetActivity.isFinishing() || targetActivity.isDestroyed()) {
                        return;
                    }
                    WebViewFragment webViewFragment = new WebViewFragment();
                    webViewFragment.setStartUrl(url);
                    // replace removes whatever fragment sits in webViewContainer before adding the
                    // new one; the change listener is told right after commit(), which only
                    // schedules the transaction.
                    targetActivity.getSupportFragmentManager()
                            .beginTransaction().replace(R.id.webViewContainer, webViewFragment).commit();
                    if (onWebViewFragmentChange != null) {
                        onWebViewFragmentChange.onChange(webViewFragment);
                    }
                }
            }
        });
        // The callback is app-wide, so the sensor follows the resume and pause of every activity,
        // not just targetActivity.
        targetActivity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor(shakeUtils));
    }

    void setOnShakeListener(OnShakeListener onShakeListener) {
        mOnShakeListener = onShakeListener;
    }

    void onResume() {
        // Registers at normal delay on each resume; it stays registered until the matching pause
        // removes it.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    void onPause() {
        // Unregisters this listener from all sensors.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Any one axis is enough: a reading of (3, 17.5, 9) triggers because 17.5 > 16. Each
            // such event calls onShake, and the mShowed flag keeps that to one dialog.
            if ((Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE || Math.abs(values[2]) > SENSOR_VALUE)) {
                System.out.println("onSensorChanged=====> X:" + values[0] + " Y:" + values[1] + " Z:" + values[2]);
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    interface OnShakeListener {
        public void onShake();
    }

    static class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
        /**
         * The one instance this callback drives, set in the constructor.
         */
        ShakeUtils mShakeUtils;

        private ActivityLifecycleMonitor(ShakeUtils shakeUtils) {
            this.mShakeUtils = shakeUtils;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            mShakeUtils.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mShakeUtils.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public interface OnWebViewFragmentChange {
        void onChange(WebViewFragment webViewFragment);
    }
}

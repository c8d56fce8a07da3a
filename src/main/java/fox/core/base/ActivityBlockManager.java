package fox.core.base;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds back screen starts and finishes while the app is blocked; nothing blocks it yet, so
 * BaseActivity starts and finishes at once.
 */
public class ActivityBlockManager {
    private static final ActivityBlockManager instance = new ActivityBlockManager();
    /**
     * Private with no setter, so isBlock always returns false.
     */
    private boolean block;
    private final List<Intent> intents = new ArrayList<>();
    private final List<Activity> finishing = new ArrayList<>();

    public static ActivityBlockManager getInstance() {
        return instance;
    }

    public boolean isBlock() {
        return block;
    }

    public void cacheIntent(Intent intent) {
        intents.add(intent);
    }

    public void cacheFinishActivity(Activity activity) {
        finishing.add(activity);
    }
}

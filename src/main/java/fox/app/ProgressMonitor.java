package fox.app;

import fox.core.util.LogHelper;

/**
 * Follows the boot steps the splash waits for.
 */
public class ProgressMonitor {

    /**
     * Only logs the step name; nothing is tracked or awaited here.
     */
    public void step(String name) {
        LogHelper.info(ProgressMonitor.class, "boot: " + name);
    }
}

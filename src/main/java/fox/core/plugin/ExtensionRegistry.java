package fox.core.plugin;

import android.content.Context;

/**
 * Extensions registered for the app; Platform makes it on first use and drops it on cleanup.
 */
public class ExtensionRegistry {
    private final Context context;

    public ExtensionRegistry(Context context) {
        this.context = context;
    }
}

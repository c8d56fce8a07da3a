/*
 * Keeps one shared registry of pop-up web views keyed by container id, in insertion order, and
 * getWebViews lists the ids in that order. No method takes a lock.
 */
package fox.core.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The pop-up web views of the page by container id, in the order they were made.
 */
public class WebViewDialogPool {
    private static final WebViewDialogPool instance = new WebViewDialogPool();
    private final LinkedHashMap<String, WebViewDialogFragment> dialogs = new LinkedHashMap<>();

    public static WebViewDialogPool getInstance() {
        return instance;
    }

    public WebViewDialogFragment get(String containerId) {
        return dialogs.get(containerId);
    }

    public void put(String containerId, WebViewDialogFragment dialog) {
        // Removing first moves a re-added id to the end of the order; a plain put would keep its
        // old position and only swap the fragment.
        dialogs.remove(containerId);
        dialogs.put(containerId, dialog);
    }

    public WebViewDialogFragment remove(String containerId) {
        return dialogs.remove(containerId);
    }

    public ArrayList<String> getWebViews() {
        return new ArrayList<>(dialogs.keySet());
    }

    public void clear() {
        dialogs.clear();
    }
}

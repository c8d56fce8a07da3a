/*
 * Receives the outcome of a permission request: all of the permissions when granted, or only the
 * declined ones.
 */
package fox.core.util.permission;

public interface PermissionCallback {
    void onPermissionGranted(String[] permissions);

    void onPermissionDeclined(String[] permissions);
}

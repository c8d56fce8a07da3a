package openbank.sdk.core.base.utils.permission;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionCallback {
    /**
     * @param all 是否全部授予
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never 是否有权限被永久拒绝
     */
    void onDenied(List<String> permissions, boolean never);
}

/*
 * Handles the gateway's answer to the APK upgrade check. A newer APK with an update URL opens the
 * forced or the optional dialog on the given AllPackageUpgrade. Every other outcome falls through
 * to the H5 resource check, including an unreadable answer and a failed request.
 */
package com.torlario.upgrade.apk;

import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's answer to the upgrade check by protocol: a newer APK gets the forced or the optional
 * upgrade dialog; else the H5 resources are checked.
 */
public class ProtocolUpgradeCallback implements IBridgeCallback {
    private final AllPackageUpgrade upgrade;

    public ProtocolUpgradeCallback(AllPackageUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onSuccess(HttpResultData resultData) {
        try {
            // Copies the Gson body into org.json through its text; the fields are read from its
            // "data" object.
            JSONObject data = new JSONObject(resultData.getData().toString()).getJSONObject("data");
            // A missing consistent flag throws, and control ends in the H5 check.
            if (!data.getBoolean("consistent") && !data.optString("updateurl").isEmpty()) {
                // A missing forcedupdates reads as 0, so the dialog is optional.
                if (data.optInt("forcedupdates") != 0) {
                    upgrade.showForceUpgradeDialog(data.getString("updateurl"));
                } else {
                    upgrade.showSelectUpgradeDialog(data.getString("updateurl"));
                }
                // Returns so the H5 check is skipped while an APK upgrade is on offer.
                return;
            }
        } catch (JSONException e) {
            LogHelper.err(ProtocolUpgradeCallback.class, "upgrade answer unusable: " + e);
        }
        WebResourceUpgradeManager.queryUpgradeInfo();
    }

    @Override
    public void onError(HttpResultData resultData) {
        LogHelper.info(ProtocolUpgradeCallback.class, "upgrade check failed: " + resultData.getMessage());
        WebResourceUpgradeManager.queryUpgradeInfo();
    }

    @Override
    public void onProgress() {
    }
}

package com.torlario.upgrade;

import fox.core.util.PreferencesUtil;

/**
 * The upgrade state kept across starts: the version of a downloaded H5 package waiting to be released
 * into use at the next start.
 */
public class UpgradeManager {
    public static final String RELEASE_VERSION = "h5_release_version";

    /** A new APK is on its way: a staged H5 package must not be released over its bundled pages. */
    public static void clearReleaseFlag() {
        // An empty version means no release is pending to useNewVersionIfNeed.
        PreferencesUtil.getInstance().saveParam(RELEASE_VERSION, "");
    }
}

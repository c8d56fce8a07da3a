package fox.core.resource.utils;

import fox.core.Platform;

/**
 * Where the app keeps its files: the root, and in it the H5 resources (www), the page's documents
 * (doc) and downloads.
 */
public class BaseInfo {
    public static String sBaseFsRootPath;
    public static String sWwwPath;
    public static String sDocPath;
    public static String sDownloadPath;

    /**
     * Must run before any path is converted; until then all four paths are null. Every path ends
     * in "/", and FileOperate relies on that when joining and stripping.
     */
    public static void initPath() {
        sBaseFsRootPath = Platform.getInstance().getApplicationBaseContext().getFilesDir().getAbsolutePath() + "/";
        sWwwPath = sBaseFsRootPath + "www/";
        sDocPath = sBaseFsRootPath + "doc/";
        sDownloadPath = sBaseFsRootPath + "downloads/";
    }
}

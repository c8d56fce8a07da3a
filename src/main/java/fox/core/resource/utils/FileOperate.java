package fox.core.resource.utils;

/**
 * Turns the page's paths into the app's files and back: "_www/", "_doc/" and "_downloads/" name
 * those folders, any other relative path lies under the app's root, and absolute paths stay.
 */
public class FileOperate {
    /**
     * PREFIXES[i] maps to folders()[i]; the two must keep the same order.
     */
    private static final String[] PREFIXES = {"_www/", "_doc/", "_downloads/"};

    /**
     * Built on each call because BaseInfo's paths are set only at initPath.
     */
    private static String[] folders() {
        return new String[]{BaseInfo.sWwwPath, BaseInfo.sDocPath, BaseInfo.sDownloadPath};
    }

    public static String convert2AbsFullPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path.startsWith("/")) {
            return path;
        }
        String[] folders = folders();
        for (int i = 0; i < PREFIXES.length; i++) {
            if (path.startsWith(PREFIXES[i])) {
                return folders[i] + path.substring(PREFIXES[i].length());
            }
        }
        return BaseInfo.sBaseFsRootPath + path;
    }

    public static String convert2RelPath(String path) {
        if (path == null) {
            return null;
        }
        // The folders are checked before the root because all three lie inside it. Thus sDocPath +
        // "a.txt" gives "_doc/a.txt".
        String[] folders = folders();
        for (int i = 0; i < PREFIXES.length; i++) {
            if (path.startsWith(folders[i])) {
                return PREFIXES[i] + path.substring(folders[i].length());
            }
        }
        // Other paths under the root lose the root; paths outside it stay as they are.
        return path.startsWith(BaseInfo.sBaseFsRootPath) ? path.substring(BaseInfo.sBaseFsRootPath.length()) : path;
    }
}

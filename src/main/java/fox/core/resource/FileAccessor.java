package fox.core.resource;

import java.io.File;

import fox.core.resource.utils.BaseInfo;

/**
 * Files of the app by name, under its root folder.
 */
public class FileAccessor {
    private static final FileAccessor instance = new FileAccessor();

    public static FileAccessor getInstance() {
        return instance;
    }

    public String getLocalExtRoot() {
        return BaseInfo.sBaseFsRootPath;
    }

    public File getFile(String name) {
        // name is taken relative to the root. Before BaseInfo.initPath the root is null and the
        // name stands alone.
        return new File(BaseInfo.sBaseFsRootPath, name);
    }
}

package core.compress;

import java.io.File;

/**
 * One image file to compress; the limit is read from its builder when the task runs.
 */
public class FileInputTask {
    /**
     * Shared builder: changing maxSize affects tasks not yet run.
     */
    final ImageCompressor.Builder builder;
    final File file;

    public FileInputTask(ImageCompressor.Builder builder, File file) {
        this.builder = builder;
        this.file = file;
    }
}

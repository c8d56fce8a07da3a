/*
 * Compresses image files into JPEGs no larger than a limit given in KB. A Builder collects the
 * files as FileInputTasks that point back to it, and its compress() handles them in order on the
 * calling thread. Each image is decoded with power-of-two subsampling until its longer side is at
 * most 2048. It is then re-encoded at falling quality and, if still too large, halved in size.
 */
package core.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-encodes images as JPEG files of at most maxSize KB, lowering the quality and then the size.
 */
public class ImageCompressor {
    /** Longest side an image is decoded at. */
    private static final int MAX_SIDE = 2048;

    public final List<FileInputTask> tasks;
    public final ResultCallback callback;
    private final File targetDir;

    /**
     * @param targetDir where compressed files go; null for the cache directory
     */
    public ImageCompressor(Builder builder, File targetDir) {
        // Shares the builder's list rather than a copy, so files loaded later are seen too.
        this.tasks = builder.providers;
        this.callback = builder.callback;
        this.targetDir = targetDir;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    File compress(Context context, FileInputTask task) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(task.file.getPath(), options);
        options.inSampleSize = 1;
        // Example: 5000x3000 gives 5000/1, then 5000/2=2500, then 5000/4=1250, so inSampleSize is
        // 4. A file that cannot be decoded leaves outWidth at -1, which skips the loop, and the
        // null bitmap below throws.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(task.file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + task.file);
        }
        // maxSize is read from the task's builder at run time; the default of 150 gives 153600
        // bytes.
        long maxBytes = task.builder.maxSize * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality steps down from 90 to 10 in steps of 10, and only at 10 does the bitmap start to
        // shrink.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes) {
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                // Each halving keeps the aspect ratio, quarters the pixel count and keeps quality
                // at 10.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                // A bitmap one pixel wide or high cannot shrink, so the loop ends and the file may
                // exceed the limit.
                break;
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // nanoTime keeps file names apart across calls within one process.
        File file = new File(targetDir != null ? targetDir : context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.writeTo(stream);
        }
        return file;
    }

    public static class Builder {
        public final Context context;
        public final List<FileInputTask> providers = new ArrayList<>();
        /** Limit in KB. */
        public int maxSize = 150;
        public ResultCallback callback;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<File> files) {
            for (File file : files) {
                // Each task keeps this builder, so a change to maxSize after load but before
                // compress still applies.
                providers.add(new FileInputTask(this, file));
            }
            return this;
        }

        /** Compresses every loaded file on the calling thread, in order. */
        public List<File> compress() throws IOException {
            // A null target directory sends the output to the context's cache directory.
            ImageCompressor compressor = new ImageCompressor(this, null);
            List<File> files = new ArrayList<>();
            for (FileInputTask task : providers) {
                files.add(compressor.compress(context, task));
            }
            return files;
        }
    }
}

package fox.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Pictures to and from Base64 text and files.
 */
public class BitmapUtil {

    /** The picture the Base64 text holds, or null when it holds none. */
    public static Bitmap base64ToImage(String base64) {
        try {
            // Base64.decode throws on malformed text, and decodeByteArray returns null for bytes
            // that hold no picture; both cases end as null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The file's bytes as Base64 text, or null when it can't be read. */
    public static String imageToBase64(String path) {
        try {
            // NO_WRAP keeps the text on one line, with no line breaks, so it can go into JSON as
            // it is.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            LogHelper.err(BitmapUtil.class, "read " + path + ": " + e);
            return null;
        }
    }

    /** Writes the picture to the path, as PNG when the name ends in .png, else as JPEG. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        saveBitmap(bitmap, path, 100);
    }

    public static void saveBitmap(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        // Missing parent folders are created. A false result because they already exist does no
        // harm.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores quality; for JPEG, 100 is the top.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // A false result means no usable picture was written; the partial file stays.
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("could not encode " + path);
            }
        }
    }
}

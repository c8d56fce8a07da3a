/*
 * File helpers built on one stream copy, which moves bytes until the input ends and serves both
 * read and unzip. Byte counts are formatted for display, and deleteAll removes a tree depth-first.
 * The copy leaves its streams open; only the streams these methods open themselves are closed
 * here.
 */
package fox.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /** A byte count as people read it: B, KB, MB or GB. */
    public static String getPrintSize(long size) {
        // Under 1024 the count is shown whole, so 512 gives 512B.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 while a larger unit remains: 1,572,864 bytes gives 1536 KB, then 1.50MB.
        // Beyond GB the number just grows, so 2 TiB shows as 2048.00GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops once read returns 0 or less; closing either stream is up to the caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    /** Unpacks the archive into dir; an entry that would land outside dir fails it. */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // Canonical paths resolve .. and links, so an entry such as ../x lands outside dir
                // and aborts the unpack. Entries already written are left in place.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The zip stream reads only to the end of the current entry, so copy writes
                    // just this entry's bytes.
                    copy(in, out);
                }
            }
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteAll(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion
        // there. Children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}

/*
 * Copies every entry of a zip asset to the matching path under a target folder, making folders as
 * needed.
 */
package pixel.art.paint.color.by.number.draw.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip from the assets into a folder. */
public class AssetUnzipper {

    /** Unpacks assets/asset into dir, replacing files of the same name; false on a read error. */
    public static boolean unzip(Context context, String asset, String dir) {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names may contain subfolders, resolved relative to dir.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for each file because a zip need not list its folder entries
                // first, or at all; without this FileOutputStream fails and the whole unzip
                // returns false.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry only, so this loop copies
                    // one file.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Reached only after every entry is written; a failure midway leaves the files already
            // written in place.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

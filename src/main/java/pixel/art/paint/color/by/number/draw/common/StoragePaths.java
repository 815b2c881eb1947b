package pixel.art.paint.color.by.number.draw.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pixel.art.paint.color.by.number.draw.App;

/**
 * The app's folders, all under its own storage (external files dir, else the internal files
 * dir), and the bundled picture list.
 */
public class StoragePaths {
    /** The bundled picture list: a JSON array of LocalPageInfo. */
    public static final String LOCAL_DATA_ASSET = "local_data.json";

    private static volatile String localData;

    private static String getRoot() {
        Context context = App.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Where finished pictures are saved for sharing. */
    public static String getDcimPath() {
        return getRoot() + "/DCIM";
    }

    public static String getCachePath() {
        return getRoot() + "/cache";
    }

    /** Marks the cache folder as holding no media for the gallery. */
    public static String getNoMediaPath() {
        return getCachePath() + "/.nomedia";
    }

    /** The thumbnails of the bundled pictures and the saved painting progress. */
    public static String getImageDir() {
        return getRoot() + "/image";
    }

    /** The downloaded pictures (<name>.svg, <name>.zip); made if absent. */
    public static String getDownloadDir() {
        File dir = new File(getCachePath(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The text of the bundled picture list, or null when it cannot be read. */
    public static String readLocalData(Context context) {
        if (localData != null) {
            return localData;
        }
        try (InputStream in = context.getAssets().open(LOCAL_DATA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            localData = out.toString("UTF-8");
            return localData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

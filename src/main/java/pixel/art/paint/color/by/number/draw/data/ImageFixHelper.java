package pixel.art.paint.color.by.number.draw.data;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import pixel.art.paint.color.by.number.draw.common.StoragePaths;

/**
 * Saved painting progress of each picture: the ids of its filled regions, one a line, in
 * {@code <image dir>/<name>.work}, and a thumbnail of the picture as painted so far in
 * {@code <image dir>/<name>_work.png}. The fix list clears both when a picture changes.
 */
public class ImageFixHelper {

    private static File getWorkFile(String name) {
        return new File(StoragePaths.getImageDir(), name + ".work");
    }

    public static File getThumbFile(String name) {
        return new File(StoragePaths.getImageDir(), name + "_work.png");
    }

    public static boolean hasSavedWork(String name) {
        return getWorkFile(name).exists();
    }

    public static void clearSavedWork(String name) {
        getWorkFile(name).delete();
    }

    public static void clearSavedThumb(String name) {
        getThumbFile(name).delete();
    }

    /** The filled region ids saved for the picture; empty when there are none. */
    public static Set<Integer> readWork(String name) {
        Set<Integer> ids = new HashSet<>();
        File file = getWorkFile(name);
        if (!file.exists()) {
            return ids;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    ids.add(Integer.parseInt(line.trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public static void saveWork(String name, Collection<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(id).append('\n');
        }
        File file = getWorkFile(name);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            writer.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveThumb(String name, Bitmap bitmap) {
        File file = getThumbFile(name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

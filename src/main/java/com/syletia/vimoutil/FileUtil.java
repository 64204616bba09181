/*
 * File helpers over java.io, Apache Commons IO and dd-plist. They write a plist as XML, copy and
 * delete files and folders, copy an asset out of the APK into a real file, save a JPEG, empty the
 * working folders and pick a fresh export path under the public Movies folder. Most failures are
 * logged with a stack trace and turned into false rather than thrown; writeNSObjectToFile instead
 * passes its errors to the caller.
 */
package com.syletia.vimoutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    /** Exported files go to Movies/VIMAK, the folder SplashController creates. */
    private static final String OUTPUT_FOLDER_NAME = "VIMAK";
    /** The app's working folder under filesDir that SplashController creates and this empties. */
    private static final String TEMP_OUTPUT_FOLDER_NAME = "output";

    /**
     * Writes the plist as XML. Returns true when the file was written.
     */
    public static boolean writeNSObjectToFile(NSObject object, String path) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made before the save, so a path inside a new folder can be
        // written.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        PropertyListParser.saveAsXML(object, file);
        return file.exists();
    }

    public static boolean checkFileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Copies src over dst. Returns false on failure. */
    public static boolean copyFile(String src, String dst) {
        try {
            FileUtils.copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a file or a whole folder. A missing path is a no-op. */
    public static void removeFilePath(String path) {
        if (path == null)
            return;
        // deleteQuietly removes a folder with its contents and swallows errors, so a failed delete
        // goes unreported.
        FileUtils.deleteQuietly(new File(path));
    }

    public static boolean checkAndCreateFolder(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just made; a plain file at the path gives
        // false, since mkdirs then fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFolderRecursive(String src, String dst) {
        try {
            FileUtils.copyDirectory(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves the bitmap as a JPEG. */
    public static boolean SaveBitmapToFile(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality is 90 of 100; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Empties the working folders: filesDir/output and the cache folder. The folders stay. */
    public static void clearTempFolder(Context context) {
        cleanFolder(new File(context.getFilesDir(), TEMP_OUTPUT_FOLDER_NAME));
        // Only the contents are removed; the cache folder itself stays in place.
        cleanFolder(context.getCacheDir());
    }

    public static boolean copyAssetToLocal(Context context, String assetPath, String localPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // copyInputStreamToFile creates missing parent folders and overwrites an existing file
            // at localPath.
            FileUtils.copyInputStreamToFile(in, new File(localPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String createNewVideoFilePath() {
        return createNewOutputPath(".mp4");
    }

    public static String createNewGifFileName() {
        // Returns a full absolute path, the same form as createNewVideoFilePath, with a .gif
        // extension.
        return createNewOutputPath(".gif");
    }

    /** Movies/VIMAK/yyyyMMdd_HHmmss.ext, with _1, _2 ... added while the name is taken. */
    private static String createNewOutputPath(String extension) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), OUTPUT_FOLDER_NAME);
        if (!dir.exists())
            dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale. Names have one-second
        // resolution, so two exports in the same second share a base.
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, base + extension);
        // Example: if base.mp4 and base_1.mp4 already exist, the loop stops at base_2.mp4.
        for (int i = 1; file.exists(); i++)
            file = new File(dir, base + "_" + i + extension);
        return file.getAbsolutePath();
    }

    private static void cleanFolder(File dir) {
        // A null or missing folder is skipped without a message.
        if (dir == null || !dir.isDirectory())
            return;
        try {
            FileUtils.cleanDirectory(dir);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}

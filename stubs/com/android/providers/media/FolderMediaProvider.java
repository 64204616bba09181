/*
 * Unlike the platform media provider, which serves rows from a database, every query, getType and
 * openFile call here rebuilds its rows by walking the files on disk.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the device's media store (README decision 8): a ContentProvider for the "media"
 * authority that answers MediaStore.Images, MediaStore.Video and MediaStore.Audio with the image, GIF,
 * video and sound files of one folder and its sub-folders (each folder is a bucket); other tables are empty.
 * Rows carry what a device gives: _id, _data, mime_type, bucket_id, bucket_display_name, datetaken, date_added, date_modified,
 * _size, _display_name, title, width, height and, for videos, duration (as far as
 * MediaMetadataRetriever tells on this host). Ids are given once per path, in the order the files
 * are first seen (oldest first), and stay for the life of the process. Selection arguments are not
 * interpreted; rows come newest first. Inserted rows (exports) are listed as long as their file
 * exists. Thumbnails are not made (see openTypedAssetFile); rows are neither updated nor deleted.
 *
 * The launcher and the tests register it (Robolectric.setupContentProvider(FolderMediaProvider.class,
 * "media")) after setFolder(); without a folder the system property "vimo.media.folder" is read.
 */
public class FolderMediaProvider extends ContentProvider {
    private static final String[] ALL_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION };

    private static File sFolder;
    private static final Map<String, Long> sIDs = new HashMap<>();
    private static final Set<String> sInserted = new LinkedHashSet<>();
    private static long sNextID = 1;

    public static synchronized void setFolder(File folder) {
        sFolder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = kindOf(uri);
        long wantedID = hasID(uri) ? ContentUris.parseId(uri) : -1;
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : scan()) {
            String mime = mimeOf(file);
            if (kind == null || mime == null || !mime.startsWith(kind) || (wantedID >= 0 && idOf(file) != wantedID)) {
                continue;
            }
            Map<String, Object> row = describe(file, mime);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (!hasID(uri)) {
            return kindOf(uri) == null ? null : "vnd.android.cursor.dir/" + kindOf(uri);
        }
        File file = fileOf(uri);
        return file == null ? null : mimeOf(file);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        synchronized (FolderMediaProvider.class) {
            sInserted.add(file.getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, idOf(file));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The thumbnail request of MediaStore.*.Thumbnails.getThumbnail and ContentResolver.loadThumbnail.
     * No thumbnails are made here (the host's ImageDecoder cannot decode them), so the request is
     * refused as a device refuses a missing thumbnail, and callers fall back to the file itself.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        throw new FileNotFoundException("no thumbnail: " + uri);
    }

    // ---------------------------------------------------------------------------------------------

    private Map<String, Object> describe(File file, String mime) {
        Map<String, Object> row = new HashMap<>();
        File parent = file.getAbsoluteFile().getParentFile();
        long modified = file.lastModified();
        row.put(MediaStore.MediaColumns._ID, idOf(file));
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        // DATE_TAKEN is taken from the file's modification time, whereas the platform reads it
        // from the file's own metadata, such as EXIF, when that is present.
        row.put(MediaStore.MediaColumns.DATE_TAKEN, modified);
        row.put(MediaStore.MediaColumns.DATE_ADDED, modified / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        String name = file.getName();
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        if (mime.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            row.put(MediaStore.MediaColumns.WIDTH, options.outWidth);
            row.put(MediaStore.MediaColumns.HEIGHT, options.outHeight);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                row.put(MediaStore.MediaColumns.WIDTH, toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                row.put(MediaStore.MediaColumns.HEIGHT, toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                row.put(MediaStore.MediaColumns.DURATION, toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException ignored) {
                row.put(MediaStore.MediaColumns.DURATION, 0L);
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
        return row;
    }

    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Every media file, newest first; ids are handed out oldest first. */
    private static synchronized List<File> scan() {
        List<File> files = new ArrayList<>();
        File folder = sFolder;
        if (folder == null && System.getProperty("vimo.media.folder") != null) {
            folder = new File(System.getProperty("vimo.media.folder"));
        }
        if (folder != null) {
            collect(folder, files);
        }
        for (String path : sInserted) {
            File file = new File(path);
            if (file.isFile() && mimeOf(file) != null && !files.contains(file.getAbsoluteFile())) {
                files.add(file.getAbsoluteFile());
            }
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(a.lastModified(), b.lastModified()) : a.getPath().compareTo(b.getPath()));
        for (File file : files) {
            idOf(file);
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified()) : Long.compare(idOf(b), idOf(a)));
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (mimeOf(child) != null) {
                out.add(child.getAbsoluteFile());
            }
        }
    }

    private static synchronized long idOf(File file) {
        String path = file.getAbsolutePath();
        Long id = sIDs.get(path);
        if (id == null) {
            id = sNextID++;
            sIDs.put(path, id);
        }
        return id;
    }

    private static File fileOf(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (File file : scan()) {
            if (idOf(file) == id) return file;
        }
        return null;
    }

    private static boolean hasID(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /** "image/", "video/" or "audio/" from content://media/<volume>/images|video|audio/media[/id]; null for other tables. */
    private static String kindOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.contains("video") ? "video/" : segments.contains("images") ? "image/" : segments.contains("audio") ? "audio/" : null;
    }

    static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "png":  return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif":  return "image/gif";
            case "webp": return "image/webp";
            case "bmp":  return "image/bmp";
            case "heic": return "image/heic";
            case "mp4":
            case "m4v":  return "video/mp4";
            case "3gp":  return "video/3gpp";
            case "mov":  return "video/quicktime";
            case "webm": return "video/webm";
            case "mkv":  return "video/x-matroska";
            case "mp3":  return "audio/mpeg";
            case "m4a":  return "audio/mp4";
            case "wav":  return "audio/wav";
            case "ogg":  return "audio/ogg";
            default:     return null;
        }
    }
}

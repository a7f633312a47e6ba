package com.dravivia.doorbell.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dravivia.doorbell.model.VideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for what is handed to other components.
 */
public class FileUtils2 {

    /** The file's address in the app's file provider: unlike a file address, another app may be handed it from Android 7 on. */
    public static Uri toUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Same as toUri: the address of a file handed to the camera or the uploader. */
    public static Uri getUriForFile(Context context, File file) {
        return toUri(context, file);
    }

    /**
     * The file behind a picked or taken picture: a file address's path, the media store's path of
     * a content address, else a copy of its bytes in the app's cache; "" when it cannot be read.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // not a media store address: copied below
        }
        String name = uri.getLastPathSegment() == null ? "picture" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
        File copy = new File(context.getCacheDir(), name.contains(".") ? name : name + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** Writes the picture to the file as a JPEG, making its folder if there is none. */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) throws IOException {
        new java.io.File(fileName).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("the picture could not be written to " + fileName);
            }
        }
    }

    /** The last part of a clip's object name ("a/b/20240101120000.ts2" gives "20240101120000.ts2"). */
    private static String clipName(VideoFile video) {
        String name = video.getFileName() == null ? "" : video.getFileName();
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The video cache folder, made when it is not there yet (the history screen writes into it as a clip streams). */
    private static String videoCache(Context context) {
        String dir = FileUtils.getCacheRoot(context) + ServerConfig.videoCacheDir;
        new File(dir).mkdirs();
        return dir;
    }

    /** The copy of a clip as it streamed from the object store: the video cache, serial and name. */
    public static String getFilePath(Context context, VideoFile video) {
        return videoCache(context) + video.getDeviceSn() + clipName(video);
    }

    /** The clip made ready to keep, beside the streamed copy. */
    public static String getLocalPath(Context context, VideoFile video) {
        return videoCache(context) + "saved_" + video.getDeviceSn() + clipName(video);
    }

    /** Where a clip saved to the gallery goes: the LiveHome folder, serial and recording time. */
    public static String getTempPath(VideoFile video) {
        return getDownloadPath(video.getDeviceSn(), video.getFileTime());
    }

    /** The gallery copy of the device's clip recorded at the time ("yyyy-MM-dd HH:mm:ss"). */
    public static String getDownloadPath(String sn, String fileTime) {
        String time = fileTime == null ? "" : fileTime.replaceAll("[^0-9]", "");
        return ServerConfig.FILE_LIVE_HOME_PUBLIC_DIRECTORY + sn + "_" + time + ".mp4";
    }

    /** Whether the file is there. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Same as exists. */
    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** Same as getLocalPath: an SD-card recording fetched from the object store. */
    public static String getLocalFilePath(Context context, VideoFile video) {
        return getLocalPath(context, video);
    }

    /** Same as getTempPath. */
    public static String getTempFilePath(VideoFile video) {
        return getTempPath(video);
    }

    /** Same as getDownloadPath: the gallery copy of an SD-card recording of that time. */
    public static String getThumbPath(String sn, String dateTime) {
        return getDownloadPath(sn, dateTime);
    }

    /** The file holds the whole recording: as many bytes as its size. */
    public static boolean isFileComplete(String path, VideoFile video) {
        return exists(path) && video.getSize() > 0 && new File(path).length() >= video.getSize();
    }

    /** Deletes the file if it is there. */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Copies the file, making the folder of the copy; false when it could not. */
    public static boolean copyFile(Context context, File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

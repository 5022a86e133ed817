/*
 * Static, stateless helpers for network state, user messages, time, storage paths and bitmaps.
 * showSendError can be called from any thread because it posts its toast to the main looper. The
 * other toast helpers show the toast directly, so they must be called on a thread with a looper.
 */
package com.selrelix.syamekon.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.selrelix.syamekon.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Network check, messages, time, file paths and image coding.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that is
        // present but not connected.
        return info != null && info.isConnected();
    }

    /** The "no network" message. */
    public static void showNetworkError(Context context) {
        showToast(context.getString(R.string.no_internet_connections), context);
    }

    /** Tells the user a send failed; callable from any thread, the message shows on the main one. */
    public static void showSendError(final Context context) {
        // context is final so the posted Runnable can use it; the toast shows later, after this
        // method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { showToast(context.getString(R.string.please_try_again), context); }
        });
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentTime() {
        // Uses the default time zone and a 24-hour clock to the second; a new formatter is made on
        // each call, so no instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A local message id for a message the server has not numbered yet. */
    public static int generateMessageId() {
        // The mask clears the sign bit of the clock's low 32 bits, so the id is never negative: a
        // clock of 0x180000005 gives 5. Two calls in the same millisecond give the same id, and
        // the values repeat about every 24.8 days.
        return (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
    }

    /** The file path behind a gallery or camera Uri. */
    public static String getPath(Uri uri, Activity activity) {
        // A file Uri already carries the path; any other Uri is looked up through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        // Null when the provider gives no cursor or the cursor has no row.
        if (cursor == null) return null;
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    public static String getAppFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Syamekon";
    }

    /** Base64 of the bitmap as JPEG, the "content" the upload scripts decode. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90; NO_WRAP keeps the Base64 text on one line with no newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBitmap(String path) {
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(int width, int height, Bitmap bitmap) {
        // Scales to exactly width by height with filtering, without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

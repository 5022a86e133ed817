/*
 * On each start, opens the local store, loads the current user, makes sure the sticker folder on
 * external storage exists, and starts StickerListTask on a thread unless one is still alive.
 * parseStickerList takes the server's JSON reply, downloads each sticker image that is not yet on
 * disk, records stickers the store lacks, and then stops the service. Each file name is image plus
 * ext under stickerDir. Every path is checked to stay inside that folder before it is written.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selrelix.syamekon.models.StickerModel;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.UserDetailStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the sticker list, downloads missing sticker images and stores new
 * stickers locally.
 */
public class StickerManageServices extends Service {
  private BlockedUserStore         localDb;
  UserDetail                       currentUser;

  // Task Thread
  private Thread                   syncThread;
  /**
   * Ends with a separator, so appending image and ext gives a file directly inside the folder.
   */
  private static final String      stickerDir = Environment.getExternalStorageDirectory() + File.separator + "Syamekon" + File.separator + "sticker" + File.separator;

  // Handler
  Handler                          handler    = new StickerHandler(this);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Store and user are recreated on every start command.
    localDb = new BlockedUserStore(this);
    currentUser = new UserDetailStore(getApplicationContext()).getUserDetail();

    ensureDirAndSync();
    return START_STICKY;
  }

  private void ensureDirAndSync() {

    // Step 1: Make Item Root Dir
    ensureStickerDir();
    // Step 2: Run Sync
    if (syncThread==null || !syncThread.isAlive()) {
      startSync();
    }
  }

  /**
   * Expects a "success" flag and a "details" array of objects with id, image, ext and category;
   * false success is only logged. A missing key throws JSONException, which ends the loop early,
   * but the service still stops.
   */
  final void parseStickerList(String response) {
    try {
      JSONObject dataObject = new JSONObject(response);
      boolean status = dataObject.getBoolean("success");
      if (status) {
        JSONArray dataArrays = dataObject.getJSONArray("details");
        for (int i = 0; i < dataArrays.length(); i++) {
          StickerModel stickerModel = new StickerModel();
          JSONObject detailsObject = dataArrays.getJSONObject(i);
          stickerModel.setId(detailsObject.getString("id"));
          stickerModel.setImage(detailsObject.getString("image"));
          stickerModel.setExt(detailsObject.getString("ext"));
          stickerModel.setCategory(detailsObject.getString("category"));
          // The timestamp is the local parse time, not a value from the server.
          stickerModel.setTimestamp(System.currentTimeMillis() + "");

          // check is file exits locally or not

          File file = new File(stickerDir + stickerModel.getImage() + stickerModel.getExt());
          // An image name such as "../x" resolves outside the folder, so that entry is skipped
          // entirely, neither downloaded nor stored.
          if (!isInsideStickerDir(file)) {
            AppLog.log("StickerManageServices", "Skipping sticker with invalid name " + stickerModel.getImage());
            continue;
          }
          // The download is synchronous, so the loop waits for each missing image before it moves
          // on.
          if (!file.exists()) {
            // Download Item
            downloadSticker("https://media.example/images/sticker/" + stickerModel.getImage() + stickerModel.getExt(), stickerModel);
          }
          // Looked up by image plus ext, the same key as the file name; the row is added whether
          // or not the download succeeded.
          StickerModel existModel = localDb.getSticker(stickerModel.getImage() + stickerModel.getExt());
          if (existModel == null) {
            localDb.insertSticker(stickerModel);
          }

        }
      } else {
        AppLog.log("StickerManageServices", "Status False during the pading stickers");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Reached after success, a false flag or a parse error, so every parse ends the service.
    this.stopSelf();
  }

  /**
   * The first connection only reads the content length for the log; a second stream carries the
   * data, copied in 1024-byte chunks. An existing file is never overwritten.
   */
  private void downloadSticker(String url, StickerModel stickerModel) {
    try {
      {
        AppLog.log("StickerManageServices", "Time For Item " + stickerModel.getImage());
        URL Url = new URL(url);
        URLConnection conexion = Url.openConnection();
        conexion.connect();
        int lenghtOfFile = conexion.getContentLength();

        Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

        File file = new File(stickerDir + stickerModel.getImage() + stickerModel.getExt());
        if (!isInsideStickerDir(file)) {
          return;
        }
        InputStream input = new BufferedInputStream(Url.openStream());
        if (!file.exists()) {
          File parent = file.getParentFile();
          // mkdirs creates any missing parents, unlike the single-level mkdir in ensureStickerDir.
          parent.mkdirs();

          OutputStream output = new FileOutputStream(file);
          byte data[] = new byte[1024];

          int count;
          while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
          }

          output.flush();
          output.close();
          input.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // a download cut short leaves no partial sticker, so the next sync fetches it again
      new File(stickerDir + stickerModel.getImage() + stickerModel.getExt()).delete();
    }

  }

  /**
   * Compares canonical paths, so ".." segments are resolved first. The base gets a trailing
   * separator so that a sibling folder whose name merely starts with "sticker" fails the prefix
   * test; an IOException counts as outside.
   */
  private static boolean isInsideStickerDir(File file) {
    try {
      String base = new File(stickerDir).getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  private void startSync() {
    syncThread = new Thread(new StickerListTask(this));
    syncThread.start();
  }

  private void ensureStickerDir() {
    File stickerDirFile = new File(stickerDir);
    if (!stickerDirFile.exists()) {
      // mkdir creates only the last level and fails if a parent is missing; downloadSticker's
      // mkdirs covers that case later.
      stickerDirFile.mkdir();
    }
  }

}

/*
 * Keeps a single LastSeenTask thread alive while the service runs and sends last-seen status
 * through ApiClient.setLastSeen for the user from the "friend_detail" extra. Each non-null start
 * replaces that user and resets running to 1. onDestroy interrupts the thread and clears it, so a
 * later start creates a fresh one.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.ApiClient;

public class UpdateLastSeenService extends Service {

  public UpdateLastSeenService() {
  }

  private UserDetail currentUser;
  /**
   * Reset to 1 on every non-null start command.
   */
  int                running       = 1;
  private Thread     updateThread;

  // Handler
  Handler            handler       = new LastSeenHandler(this);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, as on a sticky restart, starts no thread and leaves currentUser unchanged.
    if (intent != null) {
      currentUser = intent.getParcelableExtra("friend_detail");
      startUpdateThread();
      running = 1;
      return START_STICKY;
    } else
      return super.onStartCommand(intent, flags, startId);
  }

  private void startUpdateThread() {
    // Only the first start creates the thread; later starts only replace currentUser.
    if (updateThread == null) {
      updateThread = new Thread(new LastSeenTask(this));
      updateThread.start();
    }
  }

  /**
   * Sends the user id and status as strings for the user from the latest non-null start command.
   */
  final void sendLastSeen(int status) {
    ApiClient client = new ApiClient();
    client.setLastSeen(String.valueOf(currentUser.getId()), String.valueOf(status));
  }

  @Override
  public void onDestroy() {
    if (updateThread != null) {
      updateThread.interrupt();
    }
    updateThread = null;
    super.onDestroy();
  }
}

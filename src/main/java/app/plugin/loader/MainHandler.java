/*
 * Lazily creates one Handler on the main looper, guarded by the class lock. It runs a Runnable
 * sent as message 1 and then counts down the paired latch if one is given, so a caller can wait
 * until the main thread has run it.
 */
package app.plugin.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.concurrent.CountDownLatch;

public class MainHandler {
  public static Handler instance = null;

  public static class MainThreadHandler extends Handler {
    public MainThreadHandler() {
      super(Looper.getMainLooper());
    }

    @Override public void handleMessage(Message msg) {
      // Messages with any other code are ignored.
      if (msg.what == 1) {
        Pair<Runnable, CountDownLatch> obj = (Pair<Runnable, CountDownLatch>) msg.obj;
        obj.first.run();
        if (obj.second != null) {
          obj.second.countDown();
        }
      }
    }
  }

  public static Handler getHandler() {
    synchronized (MainHandler.class) {
      if (instance == null) {
        instance = new MainThreadHandler();
      }
      return instance;
    }
  }
}

/*
 * Formats a message with US conventions and sends it to the Android log, naming the calling source
 * line found by walking a fresh stack trace.
 */
package app.plugin.loader;

import android.util.Log;

import java.util.Locale;

public class Logger {
  /**
   * A call with no args still passes an empty array, so format is still parsed. Only a null array
   * skips formatting.
   */
  public static void log(String tag, String format, Object... args) {
    if (args != null) {
      // Locale.US keeps numbers such as 12.8 printed with a dot, whatever the device locale.
      format = String.format(Locale.US, format, args);
    }
    // This stays "<unknown>" when every frame belongs to Logger, for example when the stack trace
    // is empty.
    String where = "<unknown>";
    StackTraceElement[] elements = new Throwable().fillInStackTrace().getStackTrace();
    // first frame outside this class, skipping the logger's own frames
    for (int i = 1; i < elements.length; i++) {
      StackTraceElement caller = elements[i];
      if (!caller.getClassName().equals(Logger.class.getName())) {
        where = '(' + caller.getFileName() + ':' + caller.getLineNumber() + ')';
        break;
      }
    }
    // Always logs at error level, tagged with the thread name, thread id and caller location.
    Log.e(tag, String.format(
            Locale.US,
            "thread[%s, %d] %s: %s",
            Thread.currentThread().getName(),
            Thread.currentThread().getId(),
            where,
            format
    ));

  }
}

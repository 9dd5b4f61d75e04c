package app.plugin.loader;

/**
 * Runnable with an empty run method, so running it has no effect.
 */
public class Task implements Runnable {
  @Override
  public void run() {
  }
}

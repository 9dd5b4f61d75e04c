/*
 * Keeps loaded theme plugins by key and the current one; getContext returns the current plugin's
 * context, or null while no theme is set. Both accessors lock the instance, and currentTheme is
 * volatile so that unlocked reads see the latest value. The nested comparators sort PluginInfo
 * listeners by priority, rank or id in descending order.
 */
package app.plugin.loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeManager {
  /**
   * The shared instance is created when SingletonHolder is first loaded, which the JVM does once.
   */
  public static ThemeManager getInstance() {
    return SingletonHolder.instance;
  }

  public ThemeManager() {
    this.listeners = new ArrayList<>();
  }

  public synchronized Context getContext() {
    if (this.currentTheme != null) {
      return this.currentTheme.pluginContext;
    }
    return null;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public Context context;
  public Map<String, PluginApk> themes = new ConcurrentHashMap<>();
  public List<PluginInfo> listeners;
  public volatile PluginApk currentTheme;

  public static class SingletonHolder {
    public static ThemeManager instance = new ThemeManager();
  }

  public synchronized void setCurrentTheme(PluginApk plugin) {
    this.currentTheme = plugin;
    Log.e("ThemeManager", "updateCurThemePlugin: " + plugin );

  }

  public static class ByPriorityComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
      // Right minus left gives descending order: compare(5, 2) returns 2 - 5 = -3, so priority 5
      // sorts before 2.
      return ((PluginInfo) right).getPriority() - ((PluginInfo) left).getPriority();
    }
  }

  public static class ByOrderComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
      return ((PluginInfo) right).getRank() - ((PluginInfo) left).getRank();
    }
  }

  public static class ByIdComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
      return ((PluginInfo) right).getId() - ((PluginInfo) left).getId();
    }
  }
}

package app.plugin.loader;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

/**
 * Answers package, asset and resource queries from the plugin archive and delegates everything
 * else to the host context.
 */
public class PluginContext extends ContextWrapper {
  public final PluginApk plugin;

  public PluginContext(PluginApk plugin) {
    // plugin.hostContext must already be set. PluginApk assigns it before constructing this.
    super(plugin.hostContext);
    this.plugin = plugin;
  }

  @Override public ApplicationInfo getApplicationInfo() {
    return plugin.packageInfo.applicationInfo;
  }

  @Override public AssetManager getAssets() {
    return plugin.resources.getAssets();
  }

  @Override public String getPackageCodePath() {
    return plugin.packageInfo.applicationInfo.sourceDir;
  }

  @Override public String getPackageName() {
    return plugin.packageInfo.packageName;
  }

  @Override public String getPackageResourcePath() {
    int myUid = Process.myUid();
    ApplicationInfo applicationInfo = plugin.packageInfo.applicationInfo;
    // When the uid matches this process, the private sourceDir is returned. Otherwise the public
    // path is returned.
    return applicationInfo.uid == myUid
            ? applicationInfo.sourceDir
            : applicationInfo.publicSourceDir;
  }

  @Override public Resources getResources() {
    return plugin.resources;
  }
}

package app.plugin.loader;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

/**
 * Answers package, asset and resource queries from the plugin archive and delegates everything
 * else, and the package queries of an archive whose info could not be read, to the host context.
 */
public class PluginContext extends ContextWrapper {
  public final PluginApk plugin;

  public PluginContext(PluginApk plugin) {
    // plugin.hostContext must already be set. PluginApk assigns it before constructing this.
    super(plugin.hostContext);
    this.plugin = plugin;
  }

  @Override public ApplicationInfo getApplicationInfo() {
    return plugin.packageInfo != null ? plugin.packageInfo.applicationInfo : super.getApplicationInfo();
  }

  @Override public AssetManager getAssets() {
    return plugin.resources.getAssets();
  }

  @Override public String getPackageCodePath() {
    return plugin.packageInfo != null ? plugin.packageInfo.applicationInfo.sourceDir : super.getPackageCodePath();
  }

  @Override public String getPackageName() {
    return plugin.packageInfo != null ? plugin.packageInfo.packageName : super.getPackageName();
  }

  @Override public String getPackageResourcePath() {
    if (plugin.packageInfo == null) {
      return super.getPackageResourcePath();
    }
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

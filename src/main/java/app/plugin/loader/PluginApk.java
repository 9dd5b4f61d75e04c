/*
 * Loads a plugin archive from a file. It builds Resources over an AssetManager pointed at the
 * file, reads the archive's package info, and creates a PluginContext that answers plugin code
 * from both.
 */
package app.plugin.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Method;

public class PluginApk {
  public PackageInfo packageInfo;
  public Context hostContext;
  public Context pluginContext;
  public Resources resources;

  public PluginApk(ThemeManager themeManager,Context context, File file) throws Exception {
    hostContext = context;
    // hostContext must be set first because the PluginContext constructor wraps it; resources and
    // packageInfo are read on each query, not here.
    pluginContext = new PluginContext(this);

    Resources     mSuperRes  = context.getResources();
    AssetManager assetManager = AssetManager.class.newInstance();

    Object[] addAssetPathArgs = new Object[1];
    addAssetPathArgs[0] = file.getAbsolutePath();
    // Parameter types come from the arguments' runtime classes, so the lookup finds
    // addAssetPath(String).
    Class[] addAssetPathTypes = new Class[addAssetPathArgs.length];
    for (int i = 0; i < addAssetPathTypes.length; ++i) {
      addAssetPathTypes[i] = addAssetPathArgs[i].getClass();
    }

    // AssetManager.addAssetPath is hidden, so it is called reflectively
    Method addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", addAssetPathTypes);
    addAssetPathMethod.setAccessible(true);
    addAssetPathMethod.invoke(assetManager, addAssetPathArgs);

    // Display metrics and configuration come from the host, so plugin resources resolve for the
    // same screen and locale.
    Resources resources = new Resources(assetManager, mSuperRes.getDisplayMetrics(), mSuperRes.getConfiguration());
    this.resources = resources;

    packageInfo = context.getPackageManager().
            getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);

    // If the signature read returns null, a second read with GET_ACTIVITIES is tried; packageInfo
    // can still stay null, and the context then answers package queries from the host.
    if (packageInfo == null) {
      packageInfo = context.getPackageManager().
              getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
    }
    // The archive's info carries no source paths; they point at the file itself.
    if (packageInfo != null) {
      packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
      packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
    }
  }
}

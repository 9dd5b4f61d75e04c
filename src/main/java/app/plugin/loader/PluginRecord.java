package app.plugin.loader;

import java.util.ArrayList;

import app.car.model.CarConfigEntity;

/**
 * Pairs a loaded plugin archive with its list of config entries.
 */
public class PluginRecord {
  public PluginApk plugin;
  public ArrayList<CarConfigEntity> entries;
}

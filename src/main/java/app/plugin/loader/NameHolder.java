/*
 * Mutable holder for a single name string, which starts out empty.
 */
package app.plugin.loader;

public class NameHolder {
  public String name = "";
}

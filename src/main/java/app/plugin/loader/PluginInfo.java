/*
 * Theme-switch callbacks, plus the id, priority and rank values that ThemeManager's comparators
 * sort by.
 */
package app.plugin.loader;

public interface PluginInfo {

    void onThemeSwitchStart(PluginRecord plugin);

    void onThemeSwitched(PluginRecord plugin, boolean accepted);

    int getId();

    int getPriority();

    int getRank();

    boolean onThemeSwitching(PluginRecord plugin);

}

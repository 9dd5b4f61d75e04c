package app.plugin.loader;

/**
 * Entries that ThemeManager's comparators sort by priority, rank or id, highest first.
 */
public interface PluginInfo {

    void attach(PluginRecord plugin);

    void attach(PluginRecord plugin, boolean attach);

    int getId();

    int getPriority();

    int getRank();

    boolean accepts(PluginRecord plugin);

}

/*
 * Holds a manager and a record that are fixed at construction, so running the task again repeats
 * the same notices to whatever listeners the manager has at that time.
 */
package app.plugin.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tells each listener of the theme manager, highest priority first, that the record's theme is
 * loaded: its switch starts, it is asked whether it accepts the theme while switching, and it
 * is told that the switch is done with that answer.
 */
public class ThemeLoadTask implements Runnable {
    public final ThemeManager manager;
    public final PluginRecord record;

    public ThemeLoadTask(ThemeManager manager, PluginRecord record) {
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        // The copy means sorting leaves the manager's own list order untouched, and listeners
        // added or removed during the notices do not affect this pass.
        List<PluginInfo> listeners = new ArrayList<>(manager.listeners);
        Collections.sort(listeners, new ThemeManager.ByPriorityComparator());
        for (PluginInfo listener : listeners) {
            listener.onThemeSwitchStart(record);
            listener.onThemeSwitched(record, listener.onThemeSwitching(record));
        }
    }
}

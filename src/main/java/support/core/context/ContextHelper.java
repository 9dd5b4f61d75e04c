/*
 * A static slot for the context given to attach; it stays null until attach is called, and each
 * later call replaces it.
 */
package support.core.context;

import android.content.Context;

/**
 * Holds the application context from the moment its base context is attached.
 */
public class ContextHelper {
    public static Context context;

    public static void attach(Context application) {
        context = application;
    }
}

/*
 * Base type that keeps the single Context passed at construction in a public field.
 */
package app.plugin.manager;

import android.content.Context;

public class ContextHolder {

    public Context context;

    public ContextHolder(Context context){
        this.context = context;
    }
}

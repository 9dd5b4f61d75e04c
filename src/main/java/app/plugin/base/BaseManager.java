/*
 * Base for managers that share one process-wide CarInfoManager: the first constructor call creates
 * it from the given context, and every later call reuses it.
 */
package app.plugin.base;

import android.content.Context;

import app.plugin.manager.CarInfoManager;
import app.plugin.manager.ContextHolder;

public abstract class BaseManager<ObservableListener,Manager extends ContextHolder> {

    public Context context;

    public Manager manager;

    public BaseManager(Context context){
        this.context = context;
        // lazily creates the shared CarInfoManager
        if (CarInfoManager.instance == null) {
            CarInfoManager.instance = new CarInfoManager(this.context);
        }
        manager = (Manager) CarInfoManager.instance;

    }
}

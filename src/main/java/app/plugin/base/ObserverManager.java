/*
 * Manager typed to CarInfoManager that adds itself to the shared manager's observers when
 * constructed.
 */
package app.plugin.base;

import android.content.Context;

import app.plugin.manager.CarInfoManager;

public class ObserverManager extends BaseManager<Object, CarInfoManager> {

    public ObserverManager(Context context) {
        super(context);
        manager.observers.add(this);
    }
}

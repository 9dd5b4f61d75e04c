/*
 * Binder stub for the CarServiceAidl interface that keeps the CarInfoManager and Context it was
 * built with in public fields.
 */
package app.carinfo.callback;

import android.content.Context;

import app.carinfo.CarServiceAidl;
import app.plugin.manager.CarInfoManager;

public class PluginBinding extends CarServiceAidl.Stub {


    public CarInfoManager manager;
    public Context context;

    public PluginBinding(CarInfoManager carInfoManager, Context context) {
        this.manager = carInfoManager;
        this.context = context;
    }
}

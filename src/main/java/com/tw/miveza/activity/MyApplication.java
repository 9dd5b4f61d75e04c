/*
 * Attaches the application to ContextHelper before anything else runs. On creation it publishes
 * itself in the static instance field and gives itself to the theme manager.
 */
package com.tw.miveza.activity;

import support.core.context.ContextHelper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.plugin.loader.ThemeManager;

public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextHelper.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
		try{
            // A failure here is only logged, so application startup continues without the theme
            // manager's context.
            ThemeManager.getInstance().setContext(this);
        }catch (Exception e){
            Log.e("MyApplication", Log.getStackTraceString(e));
        }
	}

}

/*
 * Starts CarService after boot unless its static isOn flag shows it already running. On Android O
 * and later it is started as a foreground service only when the BIND_SERVICE_CONFIG system setting
 * is nonzero. Older releases always start it.
 */
package com.tw.miveza;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class CarReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // isOn is set by the service's startServices and cleared in its onDestroy, so a
            // service already running in this process is not started again.
            if (CarService.isOn) {
                return;
            }

            Intent intent2 = new Intent(context, CarService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                int serviceBindConfig = Settings.System.getInt(contentResolver, "BIND_SERVICE_CONFIG", 0);
                if (serviceBindConfig != 0) {
                    context.startForegroundService(intent2);
                }
            } else {
                context.startService(intent2);
            }

        }
    }
}

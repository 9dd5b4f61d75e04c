/*
 * Keeps the remote services listed in the ServiceConfig tables started and bound, and hands a
 * PluginBinding to its own clients. onCreate first runs startServices, which reads the
 * BIND_SERVICE_CONFIG setting, goes foreground and binds every listed service once per process. It
 * then sets up the shared CarInfoManager: it picks a theme APK, loads it, hands the APK's config
 * entries to a ThemeLoadTask and sends start-up writes. The connection callback rebinds a service
 * that drops, unless the system is asleep or that package keeps failing fast. The static isOn flag
 * and the sleep state kept by accReceiver decide whether binding happens again.
 */
package com.tw.miveza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompatBuilder;
import android.support.v4.app.NotificationCompatJellybean;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.RemoteViews;

import app.carinfo.CarServiceAidl;
import app.carinfo.callback.PluginBinding;
import app.car.service.ServiceConfig;
import app.plugin.manager.CarInfoManager;
import app.plugin.base.ObserverManager;
import app.plugin.loader.Logger;
import app.plugin.loader.MainHandler;
import app.plugin.loader.NameHolder;
import app.plugin.loader.PluginApk;
import app.plugin.loader.PluginInfo;
import app.plugin.loader.PluginRecord;
import app.plugin.loader.ThemeLoadTask;
import app.plugin.loader.ThemeManager;
import app.config.xml.XmlConfigLoader;
import uart.util.UartManager;

import java.io.File;

/**
 * 服务监控类
 */
public class CarService extends Service {

    /**
     * onBind hands this to clients; onUnbind drops it, and onBind builds a fresh one when it is
     * null.
     */
    public CarServiceAidl.Stub binder;

    public ObserverManager observerManager;
    /**
     * failCount, lastRebindTime and lastFailedPackage follow one package at a time for the
     * fast-failure limit in onServiceDisconnected; a disconnect from any other package starts the
     * count over.
     */
    public int failCount = 0;
    public long lastRebindTime = 0L;

    public String lastFailedPackage = "";

    /**
     * Every bindRemoteService call uses this one connection, so it gets callbacks for all bound
     * packages, and onDestroy drops all of those bindings with a single unbindService.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("CarInfoService", "onServiceDisconnected:" + componentName.getPackageName() + ",isSystemSleep:" + isSystemSleep);
            // While the system is asleep, a dropped service is not rebound.
            if (isSystemSleep) {
                return;
            }
            String packageName = componentName.getPackageName();
            // A streak grows only while the same package disconnects again within 2000 ms of the
            // last timed callback. Example with callbacks 100 ms apart and lastRebindTime still 0:
            // the first records the package; the second sees a huge gap and clears it; the third
            // records it again; the fourth to eighth raise failCount from 1 to 5, and the eighth
            // gives up. More quick callbacks keep returning early, and a gap of 2000 ms or more
            // clears the state so rebinding resumes.
            if (lastFailedPackage.equals(packageName)) {
                long now = System.currentTimeMillis();
                long diff = now - lastRebindTime;
                lastRebindTime = now;
                if (diff < 2000) { //2秒内再次回调
                    failCount++;
                    if (failCount >= 5) {
                        Log.e("CarInfoService", packageName + "，此服务持续异常，取消重复绑定");
                        return;
                    }
                } else {
                    failCount = 0;
                    lastFailedPackage = "";
                }
            } else {
                failCount = 0;
                lastFailedPackage = packageName;
            }
            rebindService(packageName);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("CarInfoService", "onServiceConnected:" + componentName.getPackageName());
        }
    };
    /**
     * This is static, so it outlives one service instance and CarReceiver can read it. The first
     * startServices call sets it whatever the setting is, and onDestroy clears it.
     */
    public static boolean isOn;
    /**
     * This is the last value read from BIND_SERVICE_CONFIG; zero means no foreground start, no
     * binding and nothing for onDestroy to undo.
     */
    public int serviceBindConfig = 0;
    /**
     * Only accReceiver changes this flag; it blocks rebinding on disconnect and the first binding
     * pass in startServices.
     */
    public boolean isSystemSleep = false;//系统休眠

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before the manager setup below, so the foreground notification and the remote
        // bindings are in place even if theme loading throws.
        startServices();

        observerManager = new ObserverManager(this);
        CarInfoManager carInfoManager = observerManager.manager;
        // A null themeConfig marks the manager held by ObserverManager as not yet set up, so the
        // theme loading and start-up writes below run only when it is still null.
        if (carInfoManager.themeConfig == null) {
            carInfoManager.themeConfig = new NameHolder();
            //优先使用sdcard中的主题包
            String themePath = "sdcard/.ResourcePicture/Apk/CarServiceTheme.apk";
            // The sdcard copy wins whenever it exists; otherwise the system path is taken as it
            // is, and its existence is only checked before loading below.
            if (!new File("sdcard/.ResourcePicture/Apk/CarServiceTheme.apk").exists()) {
                themePath = "system/etc/CarServiceTheme.apk";
            }
            carInfoManager.themeConfig.name = themePath;

            //注册主题切换监听
            ThemeManager themeManager = ThemeManager.SingletonHolder.instance;
            PluginInfo switchListener = carInfoManager.themeListener;
            // The contains check keeps the listener from being added to the singleton's list twice
            // when onCreate runs again in the same process.
            if (!themeManager.listeners.contains(switchListener)) {
                themeManager.listeners.add(switchListener);
                Logger.log("ThemeManager", "registerThemeSwitchStatus : %s, size : %s", switchListener, themeManager.listeners.size());
            }

            if (new File(carInfoManager.themeConfig.name).exists()) {
                PluginRecord pluginRecord = new PluginRecord();
                String pluginPath = carInfoManager.themeConfig.name;
                ThemeManager loader = ThemeManager.SingletonHolder.instance;
                File file = new File(pluginPath);
                // The singleton must have its context set before this point; without it onCreate
                // ends here with IllegalStateException and the binder at the end is never created.
                if (loader.context == null) {
                    throw new IllegalStateException("must be call init(Context ctx).");
                }
                Logger.log("ThemeManager", "loadThemePlugin : %s", file);
                PluginApk plugin;
                if (!file.exists()) {
                    Logger.log("ThemeManager", "plugin is not exists. path = %s", file.getAbsoluteFile());
                    plugin = null;
                } else {
                    Context context = loader.context;
                    // A PluginApk that fails to build is printed and treated like a missing file:
                    // plugin stays null and nothing goes into themes.
                    try {
                        plugin = new PluginApk(loader, context, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        plugin = null;
                    }
                    if (plugin != null) {
                        loader.themes.put(file.getAbsolutePath(), plugin);
                    }
                    Logger.log("ThemeManager", "load theme plugin : %s", file.getAbsoluteFile());
                }
                // The current theme is set even when plugin is null.
                ThemeManager.SingletonHolder.instance.setCurrentTheme(plugin);
                pluginRecord.plugin = plugin;
                // a theme that could not be loaded leaves the service without one
                if (plugin != null) {
                    // The config list is read through the plugin's context and carried to
                    // ThemeLoadTask inside the PluginRecord.
                    pluginRecord.entries = XmlConfigLoader.loadItemList(plugin.pluginContext, "CarServiceConfig.xml");
                    Log.i("CarInfoDebug", "carSettingList:  " + pluginRecord.entries);

                    //主线程直接执行，否则交给主线程Handler
                    ThemeLoadTask loadTask = new ThemeLoadTask(ThemeManager.SingletonHolder.instance, pluginRecord);
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        loadTask.run();
                    } else {
                        Pair<ThemeLoadTask, Object> pair = new Pair<>(loadTask, null);
                        MainHandler.getHandler().obtainMessage(1, pair).sendToTarget();
                    }
                }
            }

            // The start-up sequence is three writes spaced by 30 ms sleeps, then the engine state,
            // then two handler messages due 200 ms and 1000 ms later, so onCreate blocks for about
            // 90 ms. Any exception, an interrupted sleep included, is swallowed and skips the
            // remaining steps, so the binder is still created.
            try {
                carInfoManager.util.write(1292, 255);
                Thread.sleep(30L);
                carInfoManager.util.write(267, 255);
                Thread.sleep(30L);
                carInfoManager.util.write(266, 255, 0);
                Thread.sleep(30L);
                carInfoManager.setEngineState(true);
                carInfoManager.handler.sendEmptyMessageDelayed(65296, 200L);
                carInfoManager.handler.sendEmptyMessageDelayed(65297, 1000L);
            } catch (Exception e) {
                //忽略
            }
        }

        // The binder is created after the setup so that it wraps the prepared manager; onBind
        // builds it the same way after onUnbind clears it.
        binder = new PluginBinding(observerManager.manager, CarInfoManager.appContext);
    }

    public BroadcastReceiver accReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either sleep action or ACC off marks the system asleep, and ACC on clears the flag;
            // other actions leave it unchanged. Only the flag changes, and existing bindings stay
            // as they are.
            if ("com.unisound.intent.action.DO_SLEEP".equals(intent.getAction()) || "com.unisound.intent.action.ACC_OFF".equals(intent.getAction())) {
                isSystemSleep = true;
            } else if ("com.unisound.intent.action.ACC_ON".equals(intent.getAction())) {
                isSystemSleep = false;
            }
        }
    };

    public final void startServices() {

        // The setting is read on every call, so a change takes effect for the foreground part at
        // the next start command.
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        serviceBindConfig = Settings.System.getInt(contentResolver, "BIND_SERVICE_CONFIG", 0);
        Log.d("CarInfoService", "isOn:" + isOn + ",isSystemSleep:" + isSystemSleep + ",serviceBindCofig：" + serviceBindConfig);
        if (serviceBindConfig != 0) {
            // With the setting on, every call runs startForeground and reposts notification id 1,
            // which Android O and later require of a service started with startForegroundService.
            startForeground(1, createNotification());

            // The first call in a process binds every listed service and registers accReceiver;
            // later calls find isOn true and skip both, so the receiver is registered once. If the
            // system is asleep at that first call, the pass is skipped until onDestroy clears
            // isOn, because isOn is still set below.
            if (!isSystemSleep && !isOn) {
                // packageNames, serviceClassNames and bindServiceNames are read as parallel
                // arrays, where index i of each describes one service.
                for (int i = 0; i < ServiceConfig.packageNames.length; i++) {
                    Log.d("CarInfoService", "bindServiceList():" + ServiceConfig.serviceClassNames[i]);
                    this.bindRemoteService(ServiceConfig.packageNames[i], ServiceConfig.serviceClassNames[i], ServiceConfig.bindServiceNames[i], connection);
                }

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.unisound.intent.action.DO_SLEEP");
                intentFilter.addAction("com.unisound.intent.action.ACC_OFF");
                intentFilter.addAction("com.unisound.intent.action.ACC_ON");
                registerReceiver(accReceiver, intentFilter);
            }
        }
        isOn = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate has already called startServices, so on the first start this call only rereads
        // the setting and reposts the foreground notification.
        this.startServices();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        binder = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("CarInfoService", "onDestroy()");
        // onDestroy undoes the setup only when the last value read was nonzero, matching the check
        // in startServices.
        if (serviceBindConfig != 0) {
            stopForeground(true);
            getApplication().unbindService(connection);
            unregisterReceiver(accReceiver);
        }
        // a service created again in this process binds and registers again
        isOn = false;
        super.onDestroy();
    }

    /**
     * 重新绑定服务
     *
     * @param packageName
     */
    public final void rebindService(String packageName) {
        Log.d("CarInfoService", "rebindService:" + packageName);
        // A linear search finds the first matching package; a package that is not in ServiceConfig
        // is ignored, so only listed services are rebound.
        int index = -1;
        for (int i = 0; i < ServiceConfig.packageNames.length; i++) {
            if (packageName.equals(ServiceConfig.packageNames[i])) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        this.bindRemoteService(ServiceConfig.packageNames[index], ServiceConfig.serviceClassNames[index],
                ServiceConfig.bindServiceNames[index], connection);

    }

    public final void bindRemoteService(String packageName, String className, String action, ServiceConnection connection) {
        try {
            boolean bindService = false;
            // For this one package, the version name from UartManager decides: an empty result or
            // exactly "1.0" skips binding, and any other value binds. Every other package always
            // binds.
            if ("com.tw.car".equals(packageName)) {
                String versionName = UartManager.getVersionName(this, packageName);
                if (!TextUtils.isEmpty(versionName) && !"1.0".equals(versionName)) {
                    bindService = true;
                } else {
                    Log.d("CarInfoService", "旧版CarApp,不绑定服务");
                }
            } else {
                bindService = true;
            }

            // The service is started before binding, as a foreground service on Android O and
            // later, so it keeps running after the binding is released; it is then bound with
            // BIND_AUTO_CREATE through the given connection.
            if (bindService) {
                Intent intent = new Intent(action);
                intent.setClassName(packageName, className);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplication().startForegroundService(intent);
                } else {
                    getApplication().startService(intent);
                }
                getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Failures are only logged, so one bad entry does not stop the loop in startServices
            // from binding the rest.
            Log.d("CarInfoService", Log.getStackTraceString(e));
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e("CarInfoService", "onBind:" + intent.getClass());
        // the binder is let go when the last client unbinds; a new client gets a new one
        if (binder == null) {
            binder = new PluginBinding(observerManager.manager, CarInfoManager.appContext);
        }
        return binder;
    }

    public final Notification createNotification() {
        // On Android O and later the low-importance channel is created before the builder refers
        // to its id; creating an existing channel again only updates its name and description.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "notification_channel_id_01";
        CharSequence channelName = "Foreground Service Notification";
        //如果是android O 以上就需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            //向notification manager 提交channel
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription("Channel description");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        //通过builder 设置notification的图标和时间
        builder.mNotification.icon = R.drawable.ic_app_launcher;
        builder.mNotification.when = System.currentTimeMillis();

        //点按通知时启动本服务
        int REQUEST_CONTENT_INTENT = 1;
        Intent nfIntent = new Intent(this, CarService.class);
        // With FLAG_UPDATE_CURRENT and request code 1, repeated calls reuse one PendingIntent that
        // restarts this service.
        PendingIntent contentIntent = PendingIntent.getService(this, REQUEST_CONTENT_INTENT, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.mContentIntent = contentIntent;

        //按系统版本生成notification
        NotificationCompatBuilder compatBuilder = new NotificationCompatBuilder(builder);
        int sdkInt = Build.VERSION.SDK_INT;
        Notification notification;
        // Android O and later take the platform build as it is.
        if (sdkInt >= Build.VERSION_CODES.O) {
            notification = compatBuilder.mBuilder.build();
        } else if (sdkInt >= Build.VERSION_CODES.N) {
            notification = compatBuilder.mBuilder.build();
            // Group alert rule: behaviour 2 silences a group summary, and behaviour 1 silences a
            // grouped child. A notification with no group, or behaviour 0, keeps its sound and
            // vibration.
            if (compatBuilder.mGroupAlertBehavior != 0) {
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.mGroupAlertBehavior == 2) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.mGroupAlertBehavior == 1) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
            }
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop up to but not including N, extras go onto the builder before build,
            // and any custom content, big or heads-up view is copied onto the built notification.
            compatBuilder.mBuilder.setExtras(compatBuilder.mExtras);
            notification = compatBuilder.mBuilder.build();
            RemoteViews customView = compatBuilder.mContentView;
            if (customView != null) {
                notification.contentView = customView;
            }
            RemoteViews bigView = compatBuilder.mBigContentView;
            if (bigView != null) {
                notification.bigContentView = bigView;
            }
            RemoteViews headsUpView = compatBuilder.mHeadsUpContentView;
            if (headsUpView != null) {
                notification.headsUpContentView = headsUpView;
            }
            if (compatBuilder.mGroupAlertBehavior != 0) {
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.mGroupAlertBehavior == 2) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.mGroupAlertBehavior == 1) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
            }
        } else if (sdkInt < Build.VERSION_CODES.KITKAT_WATCH) {
            // Below KITKAT_WATCH, the action extras are packed into the extras bundle as a
            // SparseArray before building.
            SparseArray<Bundle> actionExtras = NotificationCompatJellybean.buildActionExtrasMap(compatBuilder.mActionExtrasList);
            if (actionExtras != null) {
                compatBuilder.mExtras.putSparseParcelableArray("android.support.actionExtras", actionExtras);
            }
            compatBuilder.mBuilder.setExtras(compatBuilder.mExtras);
            notification = compatBuilder.mBuilder.build();
            RemoteViews customView = compatBuilder.mContentView;
            if (customView != null) {
                notification.contentView = customView;
            }
            RemoteViews bigView = compatBuilder.mBigContentView;
            if (bigView != null) {
                notification.bigContentView = bigView;
            }
        } else {
            // Only KITKAT_WATCH reaches this branch, because LOLLIPOP and every level above it are
            // handled earlier.
            compatBuilder.mBuilder.setExtras(compatBuilder.mExtras);
            notification = compatBuilder.mBuilder.build();
            RemoteViews customView = compatBuilder.mContentView;
            if (customView != null) {
                notification.contentView = customView;
            }
            RemoteViews bigView = compatBuilder.mBigContentView;
            if (bigView != null) {
                notification.bigContentView = bigView;
            }
            if (compatBuilder.mGroupAlertBehavior != 0) {
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.mGroupAlertBehavior == 2) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.mGroupAlertBehavior == 1) {
                    compatBuilder.removeSoundAndVibration(notification);
                }
            }
        }
        // A content view on the compat builder is applied last and replaces any view set in the
        // branches above.
        RemoteViews builderContentView = compatBuilder.mBuilderCompat.mContentView;
        if (builderContentView != null) {
            notification.contentView = builderContentView;
        }
        return notification;
    }
}

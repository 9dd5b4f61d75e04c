/*
 * Drives one run of the app from a command script. main hands the script path to JUnit through a
 * system property; run opens the host and feeds each line to command, which dispatches it and then
 * settles. State builds up across commands: boot creates the service, its binder and the client
 * registration, so call needs boot first. After every command, settle drains the host's records of
 * started services, sent broadcasts and started activities and prints them, launching the app's
 * own activities so touch can reach them.
 */
package com.tw.miveza.start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.tw.john.TWUtil;
import android.view.MotionEvent;

import com.tw.miveza.CarService;
import com.tw.uart.UartServiceBinder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, and plays the car, Android and the other apps from
 * commands, one a line (README): prop, setting, theme, boot, mcu, call, broadcast, touch, wait.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Reply types of CarServiceAidl by code 1..64: f float, i int, F float[], I int[], - none. */
    static final String REPLIES = "---fiiIIffiiiiiiiIiFFFffiiiiffffiiiiFiiiiiIii--IIIIIFFFFiIiifi--";
    /**
     * open deletes both places; boot copies the theme to themePath, which is the first place
     * unless a theme command chose another, and an empty path copies nothing.
     */
    static final String[] THEME_PLACES = {"sdcard/.ResourcePicture/Apk/CarServiceTheme.apk", "system/etc/CarServiceTheme.apk"};

    public static void main(String[] args) {
        // JUnit constructs the test itself, so the script path travels as a system property; an
        // empty value makes run read standard input.
        System.setProperty("start.input", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 1 on any failure, after the traces have gone to standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public Application app;
    public String themePath = THEME_PLACES[0];
    public CarService service;
    public IBinder binder;
    /**
     * One callback binder serves the whole run; codes 1, 2 and 63 pass it, so its record collects
     * every callback the service makes to it.
     */
    public final ClientCallback client = new ClientCallback();
    public final UartServiceBinder uart = new UartServiceBinder();
    /**
     * Holds the controllers of the app's own activities that settle launched, most recent last;
     * touch goes to the last one.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** How many of the broadcasts sent so far are printed or are the start's own. */
    int broadcastsShown;

    @Test
    public void run() throws Exception {
        open();
        String input = System.getProperty("start.input", "");
        BufferedReader reader = new BufferedReader(input.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(input));
        for (String line; (line = reader.readLine()) != null; ) {
            command(line);
        }
    }

    /** The head unit as the app finds it: the UART service installed, no theme placed yet. */
    public void open() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.tw.uart", "com.tw.uart.UartService"), uart);
        // the head unit's own setting, which the input may change
        Settings.System.putInt(app.getContentResolver(), "BIND_SERVICE_CONFIG", 1);
        for (String place : THEME_PLACES) {
            // Clears theme files left by an earlier run, so none is found before boot places one;
            // deleting a missing file just returns false.
            new File(place).delete();
        }
    }

    public void command(String line) throws Exception {
        // A blank line splits into one empty word, so it is skipped like a # comment.
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        System.out.println("> " + line.trim());
        run(words);
        // Settling after every command keeps each command's effects printed under its echo.
        settle();
    }

    void run(String[] w) throws Exception {
        switch (w[0]) {
            case "prop":
                // The value is optional and defaults to the empty string.
                ShadowSystemProperties.override(w[1], w.length > 2 ? w[2] : "");
                break;
            case "setting":
                // The value is stored as text; Settings.System.getInt parses it, so "setting
                // DISTANCE_UNIT 1" reads back as 1.
                Settings.System.putString(app.getContentResolver(), w[1], w[2]);
                break;
            case "theme":
                themePath = w[1];
                break;
            case "boot":
                boot();
                break;
            case "mcu":
                // The first three words after mcu are parsed as ints and the rest go through
                // frameData; for example, "mcu 1281 1 0 00 13 88" passes bytes {0x00, 0x13, 0x88}.
                TWUtil.receive(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), frameData(w));
                break;
            case "call":
                call(w);
                break;
            case "broadcast":
                Intent intent = new Intent(w[1]);
                for (String extra : Arrays.copyOfRange(w, 2, w.length)) {
                    // Each extra must contain '=', and it is split at the first one only, so
                    // "a=b=c" gives the string "b=c".
                    String[] pair = extra.split("=", 2);
                    try {
                        // Numbers become int extras and anything else becomes a string: "level=3"
                        // gives 3 and "mode=on" gives "on".
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } catch (NumberFormatException e) {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
                app.sendBroadcast(intent);
                // Counts the harness's own broadcast as shown, so settle prints only what the app
                // sends afterwards.
                broadcastsShown = shadowOf(app).getBroadcastIntents().size();
                break;
            case "touch":
                // Needs at least one launched activity.
                Activity top = activities.get(activities.size() - 1).get();
                long now = SystemClock.uptimeMillis();
                // DOWN then UP at the same time and point make a tap.
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    top.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                            Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0));
                }
                break;
            case "wait":
                // Advances the main looper's clock, running every task that falls due within the
                // given milliseconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                break;
            default:
                System.out.println("unknown command " + w[0]);
        }
    }

    /** The frame's data: hex bytes, or else the words as text, or none. */
    static Object frameData(String[] w) {
        if (w.length <= 4) {
            return null;
        }
        String[] rest = Arrays.copyOfRange(w, 4, w.length);
        byte[] bytes = new byte[rest.length];
        for (int i = 0; i < rest.length; i++) {
            // Any word that is not exactly two hex digits turns the whole rest into text: "05 00"
            // gives two bytes, "05 x" gives "05 x", and "5" gives text too.
            if (!rest[i].matches("[0-9A-Fa-f]{2}")) {
                return String.join(" ", rest);
            }
            bytes[i] = (byte) Integer.parseInt(rest[i], 16);
        }
        return bytes;
    }

    void boot() throws Exception {
        if (!themePath.isEmpty()) {
            File theme = new File(themePath);
            // A bare file name has no parent directory to create.
            if (theme.getParentFile() != null) {
                theme.getParentFile().mkdirs();
            }
            Files.copy(new File(System.getProperty("start.theme", "../CarServiceTheme.apk")).toPath(),
                    theme.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The broadcast is limited to the app's own package.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        broadcastsShown = shadowOf(app).getBroadcastIntents().size();
        ShadowLooper.idleMainLooper();
        // Taking the intent here keeps settle from printing it again as a later start.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            System.out.println("no service started");
            return;
        }
        System.out.println("service started: " + started.getComponent().flattenToShortString());
        // The service is built from the intent the app started and given one start command, with
        // flags 0 and start id 1.
        service = Robolectric.buildService(CarService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        if (notification != null) {
            System.out.println("foreground notification on " + notification.getChannelId());
        }
        binder = service.onBind(started);
        System.out.println("bound: " + binder.getInterfaceDescriptor());
        // Code 1 writes the client binder, so every boot ends with the client registered and its
        // reply printed.
        call(new String[]{"call", "1"});
    }

    void call(String[] w) throws Exception {
        int code = Integer.parseInt(w[1]);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.tw.miveza.CarServiceAidl");
        int next = 2;
        // Codes 1, 2 and 63 carry the client binder ahead of any int words.
        if (code == 1 || code == 2 || code == 63) {
            data.writeStrongBinder(client);
        } else if (code == 62) {
            Bundle bundle = new Bundle();
            // Code 62 takes one or two ints as data0 and data1, with data1 0 when absent; "call 62
            // 5" sends {data0 5, data1 0}.
            bundle.putInt("data0", Integer.parseInt(w[next++]));
            bundle.putInt("data1", w.length > next ? Integer.parseInt(w[next++]) : 0);
            // Marker 1 before the bundle means non-null, which is the layout ClientCallback.read
            // parses.
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        }
        for (; next < w.length; next++) {
            data.writeInt(Integer.parseInt(w[next]));
        }
        if (!binder.transact(code, data, reply, 0)) {
            System.out.println("reply " + code + ": not handled");
        } else if (code == IBinder.INTERFACE_TRANSACTION) {
            System.out.println("reply " + code + ": " + reply.readString());
        } else {
            // Rethrows any exception the service wrote, before a value is read.
            reply.readException();
            // REPLIES decides how the value is read; codes outside it read as '-' and print
            // "done".
            char type = code >= 1 && code <= REPLIES.length() ? REPLIES.charAt(code - 1) : '-';
            Object answer = type == 'f' ? (Object) reply.readFloat()
                    : type == 'i' ? (Object) reply.readInt()
                    : type == 'F' ? Arrays.toString(reply.createFloatArray())
                    : type == 'I' ? Arrays.toString(reply.createIntArray()) : "done";
            System.out.println("reply " + code + ": " + answer);
        }
        data.recycle();
        reply.recycle();
    }

    /** Runs what is due on the main thread and lets the app's own threads finish, then reports
     * the activities, services and broadcasts that the app started or sent, launching its own activities. */
    void settle() throws Exception {
        // Two rounds are needed because tasks on the main looper can start threads, and those
        // threads can post further tasks.
        for (int round = 0; round < 2; round++) {
            ShadowLooper.idleMainLooper();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only threads whose class sits under app. are awaited, for at most 5 s each;
                // plain java.lang.Thread instances are not.
                if (thread.getClass().getName().startsWith("app.")) {
                    thread.join(5000);
                }
            }
        }
        ShadowApplication shadowApp = shadowOf(app);
        // Each start or bind is taken from the record once, so it prints only once.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            System.out.println("service started or bound: " + intent.getComponent().flattenToShortString());
        }
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        for (; broadcastsShown < broadcasts.size(); broadcastsShown++) {
            Intent intent = broadcasts.get(broadcastsShown);
            System.out.println("broadcast sent: " + intent.getAction()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + intent.getComponent().flattenToShortString()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            // Only the app's own activities are built and launched here; others are just printed.
            if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup());
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            // A finishing activity is driven to destroyed and dropped, so touch then reaches the
            // one below it.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
                System.out.println("activity finished: " + controller.get().getLocalClassName());
            }
        }
    }
}

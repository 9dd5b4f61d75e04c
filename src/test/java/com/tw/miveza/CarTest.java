/*
 * Gives every test a fresh app: before each test it sets every static the app keeps back to the
 * value a new process has, because statics outlive a test in the same JVM and would carry one
 * test's car, callbacks or themes into the next. It then points System.out at a buffer that still
 * echoes to the real console, and only after that opens the start, so everything the app prints
 * from then on is captured. Tests drive the app through run and read its output through printed
 * and opened. After each test the console is restored.
 */
package com.tw.miveza;

import android.os.RemoteCallbackList;
import android.tw.john.TWUtil;

import com.tw.miveza.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import app.carinfo.callback.CarInfoBroadcaster;
import app.config.xml.XmlConfigLoader;
import app.plugin.loader.MainHandler;
import app.plugin.loader.ThemeManager;
import app.plugin.manager.CarInfoManager;
import uart.util.UartManager;

/**
 * The app on a head unit that the start plays (README): each test begins with the app's static
 * state as a new process has it, and keeps what the app prints (MCU writes, UART packets).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CarTest {
    /**
     * Each test instance has its own start, which openCar opens anew.
     */
    public final Start start = new Start();
    /**
     * Holds everything printed since openCar, and printed() and opened() read it again on every
     * call.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real console, kept so the capturing stream can echo to it and closeCar can put it back.
     */
    PrintStream stdout;

    @Before
    public void openCar() {
        // The order matters: these resets must come before start.open(), which would otherwise see
        // the previous test's state.
        CarService.isOn = false;
        CarInfoManager.instance = null;
        CarInfoManager.reverseMode = 0;
        CarInfoManager.enabled = true;
        UartManager.openCount = 0;
        UartManager.portIndex = -1;
        UartManager.selection = 0;
        UartManager.label = null;
        UartManager.boardId = -1;
        UartManager.isStart = false;
        TWUtil.started.clear();
        TWUtil.answers.clear();
        XmlConfigLoader.requestDataMap.clear();
        XmlConfigLoader.itemIdCache.clear();
        XmlConfigLoader.sendDataType = 0;
        XmlConfigLoader.frontRadarSendEnabled = 0;
        ThemeManager themes = ThemeManager.getInstance();
        themes.listeners.clear();
        themes.themes.clear();
        themes.currentTheme = null;
        CarInfoBroadcaster broadcaster = CarInfoBroadcaster.getInstance();
        // A new callback list drops the clients that earlier tests registered.
        broadcaster.callbacks = new RemoteCallbackList<>();
        broadcaster.sentFlags = new boolean[]{true, true, true, true};
        broadcaster.baseValue = 0;
        broadcaster.currentId = 0;
        MainHandler.instance = null;
        stdout = System.out;
        // Autoflush is on, and println(String) also echoes to the console; other print calls only
        // reach the buffer.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                super.println(line);
                stdout.println(line);
            }
        });
        start.open();
    }

    @After
    public void closeCar() {
        System.setOut(stdout);
    }

    /** Runs the start's commands, one a line. */
    public void run(String... lines) throws Exception {
        for (String line : lines) {
            start.command(line);
        }
    }

    /** What the app printed so far, from the lines that start with prefix. */
    public List<String> printed(String prefix) {
        List<String> result = new ArrayList<>();
        // Splits the whole buffer each time, so the result covers every line since openCar, in the
        // order printed.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                result.add(line);
            }
        }
        return result;
    }

    /** The screens the app opened so far, its own and the other apps', with their extras. */
    public List<String> opened() {
        List<String> result = new ArrayList<>();
        for (String line : printed("activity started: ")) {
            // Strips the prefix, leaving the component and its extras as the app logged them.
            result.add(line.substring("activity started: ".length()));
        }
        return result;
    }

    public CarInfoManager manager() {
        // This is null until "boot" creates the manager, and some themes leave its items null as
        // well.
        return CarInfoManager.instance;
    }
}

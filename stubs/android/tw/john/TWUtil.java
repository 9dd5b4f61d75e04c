package android.tw.john;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the head unit's MCU device (the platform's TWUtil). It is not the device: it keeps
 * the handlers the app adds by name and hands each frame from the car ({@link #receive}) to the
 * handlers of every started instance, and prints each write it is given. A write answers with the
 * arg1 of the car's last frame of the same what, or 0 before the car sent one.
 */
public class TWUtil {
    public static final Set<TWUtil> started = new LinkedHashSet<>();
    public static final Map<Integer, Integer> answers = new HashMap<>();

    final Map<String, Handler> handlers = new HashMap<>();

    public TWUtil() {
    }

    public int open(short[] whats) {
        return 0;
    }

    public void start() {
        synchronized (started) {
            started.add(this);
        }
    }

    public void stop() {
        synchronized (started) {
            started.remove(this);
        }
    }

    public void close() {
    }

    public void addHandler(String name, Handler handler) {
        synchronized (handlers) {
            handlers.put(name, handler);
        }
    }

    public void removeHandler(String name) {
        synchronized (handlers) {
            handlers.remove(name);
        }
    }

    /** Hands a message to this instance's handler of that name, as if the device had sent it. */
    public void sendHandler(String name, int what, int arg1) {
        Handler handler;
        synchronized (handlers) {
            handler = handlers.get(name);
        }
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    public int write(int what) {
        return print(what, "");
    }

    public int write(int what, int arg1) {
        return print(what, " " + arg1);
    }

    public int write(int what, int arg1, int arg2) {
        return print(what, " " + arg1 + " " + arg2);
    }

    public int write(int what, int arg1, int arg2, String text) {
        return print(what, " " + arg1 + " " + arg2 + " \"" + text.replace("\n", "\\n") + "\"");
    }

    public int write(int what, int arg1, int arg2, byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(" %02X", b & 0xff));
        }
        return print(what, " " + arg1 + " " + arg2 + hex);
    }

    int print(int what, String args) {
        System.out.println("MCU write " + what + args);
        synchronized (answers) {
            Integer answer = answers.get(what);
            return answer == null ? 0 : answer;
        }
    }

    /** A frame from the car: obj is the frame's data (byte[]) or text (String), or null. */
    public static void receive(int what, int arg1, int arg2, Object obj) {
        synchronized (answers) {
            answers.put(what, arg1);
        }
        List<Handler> targets = new ArrayList<>();
        synchronized (started) {
            for (TWUtil util : started) {
                synchronized (util.handlers) {
                    targets.addAll(util.handlers.values());
                }
            }
        }
        for (Handler handler : targets) {
            Object data = obj instanceof byte[] ? Arrays.copyOf((byte[]) obj, ((byte[]) obj).length) : obj;
            handler.obtainMessage(what, arg1, arg2, data).sendToTarget();
        }
    }
}

/*
 * Stands in for a client app on the service's callback interface: a plain Binder that decodes each
 * incoming transaction by matching its code to a CarServiceCallback method and reading the
 * arguments by parameter type. The code-to-method table is built once, by reflection over the
 * generated Stub's TRANSACTION_ constants. The text of each call goes into a list shared between
 * the binder thread and readers, guarded by the list's own lock.
 */
package com.tw.miveza.start;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.carinfo.CarServiceCallback;

/**
 * Another app's CarServiceCallback, as a remote binder: it prints and keeps each call it gets,
 * such as "onSpeedChanged(50)".
 */
public class ClientCallback extends Binder {
    /**
     * Codes map to methods by name, so if the interface overloads a name, the last match found
     * wins.
     */
    static final Map<Integer, Method> METHODS = new HashMap<>();

    static {
        for (Field field : CarServiceCallback.Stub.class.getDeclaredFields()) {
            if (field.getName().startsWith("TRANSACTION_")) {
                try {
                    // The stub's constants need not be public, so they are opened before they are
                    // read.
                    field.setAccessible(true);
                    String name = field.getName().substring("TRANSACTION_".length());
                    for (Method method : CarServiceCallback.class.getMethods()) {
                        if (method.getName().equals(name)) {
                            METHODS.put(field.getInt(null), method);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public final List<String> calls = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        Method method = METHODS.get(code);
        if (method == null) {
            // Returning false tells the sender that the code is not handled.
            return false;
        }
        // The sender writes the interface token first; reading it here puts the parcel at the
        // arguments and rejects a parcel meant for another interface.
        data.enforceInterface(CarServiceCallback.class.getName());
        StringBuilder call = new StringBuilder(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // Arguments are read in declaration order, which must be the order the sending proxy
            // wrote them.
            call.append(i == 0 ? "" : ", ").append(read(types[i], data));
        }
        String text = call.append(')').toString();
        synchronized (calls) {
            calls.add(text);
        }
        System.out.println("callback " + text);
        // A one-way call has no reply parcel.
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    static Object read(Class<?> type, Parcel data) {
        if (type == int.class) {
            return data.readInt();
        } else if (type == float.class) {
            return data.readFloat();
        } else if (type == boolean.class) {
            // Booleans travel as ints, and any non-zero value is true.
            return data.readInt() != 0;
        } else if (type == String.class) {
            return data.readString();
        }
        // Every other type is read as a nullable parcelable behind a 0/1 marker, always as a
        // Bundle here.
        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        if (bundle != null) {
            bundle.size(); // unparcels it, so that it prints its contents
        }
        return bundle;
    }

    /** The calls so far whose text starts with prefix. */
    public List<String> calls(String prefix) {
        // Returns a copy taken under the lock, so callers can iterate it while callbacks keep
        // arriving.
        List<String> result = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    result.add(call);
                }
            }
        }
        return result;
    }
}

/*
 * Sends car data readings to the registered remote callbacks through one shared RemoteCallbackList
 * held by a lazily created singleton. Each dispatch method opens a broadcast and first probes each
 * callback with notifyBundleChanged(null). It unregisters any callback whose probe throws, sends
 * its own update and closes the broadcast in a finally block. dispatchCarInfoList turns a list of
 * feature-coded entries into per-feature callback calls, converts units through CarInfoUtils, and
 * uses the two threshold checks to raise or clear four alarm slots kept in sentFlags. baseValue,
 * currentId and sentFlags persist between calls, and context must be assigned before any path that
 * reads settings or converts units.
 */
package app.carinfo.callback;

import app.car.util.CarInfoUtils;
import app.car.model.CarConfigEntity;
import app.carinfo.CarServiceCallback;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.tw.miveza.R;

import java.util.ArrayList;

/**
 * 统一转发 AIDL 回调
 */
public class CarInfoBroadcaster {

    /**
     * Registered AIDL callbacks. RemoteCallbackList drops a callback by itself when its process
     * dies. The probe in each dispatch method also unregisters any callback whose probe call
     * throws.
     */
    public RemoteCallbackList<CarServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Private, so the single instance can only come from Holder.
     */
    private CarInfoBroadcaster() {
    }

    /**
     * Holder idiom: the JVM initializes Holder, and with it the instance, on the first access
     * through getInstance. Class initialization is thread-safe.
     */
    public static class Holder {
        public static CarInfoBroadcaster instance = new CarInfoBroadcaster();
    }

    /**
     * Returns the process-wide instance. Every dispatch method shares its callbacks, context and
     * persistent fields.
     */
    public static CarInfoBroadcaster getInstance() {
        return Holder.instance;
    }

    /**
     * When isPlaying is true, isLight is sent as the playing state and the list is ignored.
     * Otherwise each feature-7 entry that has values and a visibility of 1 sends values[0] == 1,
     * so several matching entries produce several calls.
     */
    public void dispatchFlagsAndList(boolean isPlaying ,boolean isLight ,  ArrayList<CarConfigEntity> carDatas) {
        try {
            if (callbacks == null)
                return;
            // beginBroadcast snapshots the registered callbacks and returns their count.
            // getBroadcastItem(i) is valid for 0..N-1 until finishBroadcast, and unregistering
            // inside the loop does not change this snapshot.
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    // Null items are skipped without a probe or an update.
                    if (callbacks.getBroadcastItem(i) == null)
                        continue;
                    try {
                        // The null-bundle call is a liveness probe: any exception from it removes
                        // that callback and skips its real update. Only this probe is guarded per
                        // callback. A RemoteException from a later update call leaves the loop,
                        // runs finishBroadcast and is printed, so callbacks after it do not get
                        // this update.
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    if (isPlaying) {
                        callbacks.getBroadcastItem(i).setPlaying(isLight);
                    } else {
                        if (carDatas != null) {
                            for (CarConfigEntity carData : carDatas) {
                                // values[0] is read whenever values is non-null, so a matching
                                // entry needs at least one element.
                                if (carData.features == 7 && carData.values != null && carData.visibility == 1) {
                                    callbacks.getBroadcastItem(i).setPlaying(carData.values[0] == 1);
                                }
                            }
                        }
                    }
                }
            } finally {
                // Every beginBroadcast needs a matching finishBroadcast. The finally block ensures
                // this even when a call throws; without it, the next beginBroadcast would fail
                // because a broadcast would still be open.
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            // The exception reaches here only after the finally block has closed the broadcast. It
            // is printed and not rethrown.
            e.printStackTrace();
        }
    }


    /**
     * Sends a voltage through updateFuelLevel with the fixed unit "V". For example, 12.6 goes out
     * as (12.6, "V") to each live callback.
     */
    public void dispatchVoltage(float voltage) {
        try {
            if (callbacks == null)
                return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null)
                        continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).updateFuelLevel(voltage, "V");
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards a value and a caller-chosen unit through updateFuelRate. The unit is passed on as
     * given, null included, with no conversion.
     */
    public void dispatchValueUnit(float value, String unit) {
        try {
            if (callbacks == null)
                return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null)
                        continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).updateFuelRate(value, unit);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards what unchanged to setState on each callback that passes the probe.
     */
    public void dispatchInt(int what) {
        try {

            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).setState(what);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a switch code to one callback setter. Any what value other than 15, 9 or 8 still probes
     * each callback but sends nothing else.
     */
    public void dispatchSwitchState(int what, int arg1) {
        try {
            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    // Each case compares arg1 with a fixed code. For example, what = 8 with arg1 =
                    // 2 gives setRunning(true), and what = 8 with arg1 = 1 gives
                    // setRunning(false).
                    switch (what) {
                        case 15:
                            callbacks.getBroadcastItem(i).setConnected(arg1 == 3);
                            break;
                        case 9:
                            callbacks.getBroadcastItem(i).setSelected(arg1 == 1);
                            break;
                        case 8:
                            callbacks.getBroadcastItem(i).setRunning(arg1 == 2);
                            break;
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * Packs the raw values into a Bundle tagged with action "car_info_recieve" and sends that same
     * Bundle instance to every live callback through notifyBundleUpdate. obj is stored as given
     * and may be null.
     */
    public void dispatchBundle(int what, int arg1, byte[] obj) {
        try {
            // The Bundle is built before the null check, so it is created even when there is
            // nothing to send.
            Bundle bundle = new Bundle();
            bundle.putString("action", "car_info_recieve");
            bundle.putInt("what", what);
            bundle.putInt("arg1", arg1);
            bundle.putByteArray("obj", obj);
            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).notifyBundleUpdate(bundle);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the flag to setEnabled on each callback that passes the probe.
     */
    public void dispatchEnabled(boolean enabled) {
        try {
            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).setEnabled(enabled);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when enabled is true does each live callback get updateEngineSpeed(speed), with one log
     * line per callback. When enabled is false, the loop still runs the probe on every callback.
     */
    public void dispatchEngineSpeed(boolean enabled, int speed) {
        try {
            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    if (enabled) {
                        Log.e("LS123", "sendAidlEngineSpeedl: " + speed);
                        callbacks.getBroadcastItem(i).updateEngineSpeed(speed);
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards code unchanged to setCode on each callback that passes the probe.
     */
    public void dispatchCode(int code) {
        try {
            if (callbacks == null) return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null) continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    callbacks.getBroadcastItem(i).setCode(code);
                }
            } finally {
                callbacks.finishBroadcast();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a one-element array whose [0] is true when displayTemp is strictly above the limit.
     * The limit comes from setting TEMP_UP, which falls back to carTempOut, or to 100 when
     * carTempOut is -1. context must be set first.
     */
    public final boolean[] checkTempThreshold(float displayTemp, String unit, int carTempOut) {
        boolean[] isEnableDraw = new boolean[1];
        int carTemp = Settings.System.getInt(context.getContentResolver(), "TEMP_UP", carTempOut == -1 ? 100 : carTempOut);//存储单位为摄氏度
        if (unit != null) {
            // For ℉ the limit is converted with integer arithmetic, which truncates: 100 becomes
            // 100*9/5+32 = 212, and 37 becomes 333/5 = 66, plus 32 = 98. So 215 ℉ against the
            // default limit gives true. Any other unit, and null, is compared against the stored
            // limit directly.
            if (unit.equalsIgnoreCase("℉")) {
                carTemp = carTemp * 9 / 5 + 32;
                isEnableDraw[0] = displayTemp > carTemp;
            } else {
                isEnableDraw[0] = displayTemp > carTemp;
            }
        } else {
            isEnableDraw[0] = displayTemp > carTemp;
        }
        return isEnableDraw;
    }


    /**
     * Returns {below low limit, above high limit}. The low limit comes from TPMS_LOW, which falls
     * back to carWarningOutIn or to 180 when that is -1. The high limit comes from TPMS_UP, which
     * falls back to carWarningOtherIn or to 300. Callers pass getUpperLimit as the "other"
     * (high) limit and getLowerLimit as the "out" (low) limit. context must be set before
     * this is called.
     */
    public final boolean[] checkTpmsThreshold(float pressure, String unit, int carWarningOtherIn , int carWarningOutIn ) {

        // [0] is the low alarm and [1] the high alarm. Both comparisons are strict, so a value
        // equal to a limit raises neither flag.
        boolean[] isEnableDraw = new boolean[2];
        int pressureMinTpms = Settings.System.getInt(context.getContentResolver(), "TPMS_LOW", carWarningOutIn == -1 ? 180 : carWarningOutIn);
        int pressureMaxTpms = Settings.System.getInt(context.getContentResolver(), "TPMS_UP", carWarningOtherIn == -1 ? 300 : carWarningOtherIn);
        if (unit != null) {

            // Bar readings are scaled by 100 before the comparison. 2.5 Bar becomes 250, which
            // lies between the default limits 180 and 300 and gives {false, false}. 1.7 Bar
            // becomes 170 and sets [0]. Reassigning the parameter has no effect on the caller.
            if (unit.equalsIgnoreCase("Bar")) {
                pressure = (pressure * 100);
                isEnableDraw[0] = pressure < pressureMinTpms;
                isEnableDraw[1] = pressure > pressureMaxTpms;
            } else if (unit.equalsIgnoreCase("psi")) {
                // psi readings are multiplied by 6.896. 30 psi gives 206.88, inside the default
                // range, while 25 psi gives 172.4, below 180. Units other than Bar and psi, and
                // null, are compared unscaled.
                double psiPressure = pressure * 6.896;
                isEnableDraw[0] = psiPressure < pressureMinTpms;
                isEnableDraw[1] = psiPressure > pressureMaxTpms;
            } else {
                isEnableDraw[0] = pressure < pressureMinTpms;
                isEnableDraw[1] = pressure > pressureMaxTpms;
            }
        } else {
            isEnableDraw[0] = pressure < pressureMinTpms;
            isEnableDraw[1] = pressure > pressureMaxTpms;
        }
        return isEnableDraw;
    }

    /**
     * 基准值
     */
    public float baseValue = 0;
    /**
     * The unit state of the feature-0 entry that baseValue belongs to.
     */
    public int currentId = 0;
    /**
     * Must be assigned before dispatchCarInfoList, checkTempThreshold or checkTpmsThreshold run.
     * They read Settings.System, string resources and unit conversions through it.
     */
    public Context context;
    /**
     * One alarm slot per output channel: index 0 goes with setDimensions, 1 with setCoordinates, 2
     * with setScreenSize and 3 with setWindow. true means no alarm was sent for the slot, and the
     * reset loop at the end of dispatchCarInfoList then sends (0, 0) for it. The array starts all
     * true and persists across calls and callbacks.
     */
    public boolean[] sentFlags = new boolean[]{true, true, true, true};

    /**
     * Sends each entry of carInfoDatas to the live callbacks, with each feature code mapped to one
     * callback method. what == -1 sends every feature; any other value sends only entries whose
     * feature equals it. When what is 0 and baseValue is still 0, a first pass over the list picks
     * the base value before broadcasting, so it is set even when no callback is registered.
     */
    public void dispatchCarInfoList(ArrayList<CarConfigEntity> carInfoDatas, int what) {
        // The first pass runs only for what 0 with an unset base. A non-zero baseValue is kept
        // until a change of unit state resets it.
        if (what == 0 && carInfoDatas != null && baseValue == 0) {
            for (CarConfigEntity carData : carInfoDatas) {
                if (carData.getFeatures() == what) {
                    float value = CarInfoUtils.getValue(carData);
                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                        // currentId holds the unit state of the last feature-0 entry. A different
                        // unit state resets baseValue so that the next non-negative reading becomes
                        // the new base.
                        if (currentId != carData.getUnitState()) {
                            currentId = carData.getUnitState();
                            baseValue = 0;
                        }
                    } else {
                        // Entries with neither a unit nor a unit state hold raw distance.
                        // Converting them here keeps the base in the same unit as the values sent
                        // in case 0.
                        value = CarInfoUtils.convertDistance(value, context);
                    }
                    // A base is taken only from a non-negative reading. A reading of 0 leaves
                    // baseValue at 0, so a later positive reading becomes the base. For example,
                    // readings 0 then 120.5 then 130 across calls give a base of 120.5.
                    if (value >= 0) {
                        if (baseValue == 0) {
                            baseValue = value;
                        }
                    }
                    if (value >= 0) {
                        if (baseValue == 0) {
                            baseValue = value;
                        }
                    }
                }
            }
        }

        try {
            if (callbacks == null)
                return;
            final int N = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    if (callbacks.getBroadcastItem(i) == null)
                        continue;
                    try {
                        callbacks.getBroadcastItem(i).notifyBundleChanged(null);
                    } catch (Exception e) {
                        callbacks.unregister(callbacks.getBroadcastItem(i));
                        continue;
                    }
                    // The whole list is walked again for each live callback, so conversions,
                    // settings reads and sentFlags updates repeat per callback.
                    if (carInfoDatas != null) {
                        for (CarConfigEntity carData : carInfoDatas) {
                            // Entries without values are skipped, except features 76 and 77, which
                            // take their data from Settings.
                            if (carData.getValues() == null && carData.getFeatures() != 76 && carData.getFeatures() != 77) {
                                continue;
                            }
                            // With what = 67 only tire-pressure entries are sent; other features,
                            // and slots they would touch, are left alone.
                            if (what != -1 && what != carData.getFeatures()) {
                                continue;
                            }
                            float value;
                            String unit;
                            // Feature codes without a case fall to default and get only the probe
                            // call.
                            switch (carData.getFeatures()) {
                                case 0:
                                    value = CarInfoUtils.getValue(carData);
                                    // Entries with neither a unit nor a unit state (-1) carry raw
                                    // distance and are converted to the user's distance unit. Other
                                    // entries keep the entry's own unit. Cases 12, 14, 18, 60, 61 and
                                    // 79 follow the same rule for speed, temperature and distance.
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        unit = CarInfoUtils.getUnit(carData);
                                        if (currentId != carData.getUnitState()) {
                                            currentId = carData.getUnitState();
                                            baseValue = 0;
                                        }
                                    } else {
                                        value = CarInfoUtils.convertDistance(value, context);
                                        unit = CarInfoUtils.getDistanceUnit(context);
                                    }
                                    if (value >= 0) {
                                        if (baseValue == 0) {
                                            baseValue = value;
                                        }
                                    }
                                    // The current reading and the base go out together in one
                                    // unit. For example, with a base of 120.5 and a reading of
                                    // 130, the calls are setBrakePressure(130, unit) and
                                    // updateGearRatio(120.5, unit).
                                    callbacks.getBroadcastItem(i).setBrakePressure(value, unit);
                                    callbacks.getBroadcastItem(i).updateGearRatio(baseValue, unit);
                                    break;
                                // Uses the same unit rule as case 0 but keeps no base.
                                case 1:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        unit = CarInfoUtils.getUnit(carData);
                                    } else {
                                        value = CarInfoUtils.convertDistance(value, context);
                                        unit = CarInfoUtils.getDistanceUnit(context);
                                    }
                                    callbacks.getBroadcastItem(i).updateOdometer(value, unit);
                                    break;
                                case 2:
                                    value = CarInfoUtils.getValue(carData);
                                    Log.e("CarServiceCallback", "sendAidlCarServiceList: " + value + "   " + CarInfoUtils.getUnit(carData));
                                    // The coolant value is sent with the entry's own unit, without
                                    // conversion.
                                    callbacks.getBroadcastItem(i).updateCoolantTemp(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 3:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateBoostPressure(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 4:
                                    // When entryValues is present, values[0] is used as an index into
                                    // it. values[0] must therefore lie within 0..entryValues.length −
                                    // 1, and the same rule holds for every case built this way. When
                                    // entryValues is absent, values[0] is sent directly.
                                    callbacks.getBroadcastItem(i).setMode(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] : carData.getValues()[0]);
                                    break;
                                case 5:
                                    // Uses the same index-or-direct rule as case 4, compared with
                                    // 1. For example, entryValues {0, 1} with values[0] = 1 gives
                                    // true, and values[0] = 0 gives false.
                                    callbacks.getBroadcastItem(i).setAvailable(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 6:
                                    callbacks.getBroadcastItem(i).setActive(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 7:
                                    callbacks.getBroadcastItem(i).setPlaying(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 12:
                                    value = CarInfoUtils.getValue(carData);
                                    Log.e("LS123", "sendAidlCarServiceList: " + value);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        // The value is truncated to int before sending, so 88.7
                                        // goes out as 88. Case 14 does the same.
                                        callbacks.getBroadcastItem(i).setStatusText((int) value, CarInfoUtils.getUnit(carData));
                                    } else {
                                        value = CarInfoUtils.convertSpeed(value, context);
                                        unit = CarInfoUtils.getSpeedUnit(context);
                                        callbacks.getBroadcastItem(i).setStatusText((int) value, unit);
                                    }
                                    break;
                                case 14:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        callbacks.getBroadcastItem(i).updateSteeringAngle((int) value, CarInfoUtils.getUnit(carData));
                                    } else {
                                        value = CarInfoUtils.convertSpeed(value, context);
                                        unit = CarInfoUtils.getSpeedUnit(context);
                                        callbacks.getBroadcastItem(i).updateSteeringAngle((int) value, unit);
                                    }
                                    break;
                                case 16:
                                    value = CarInfoUtils.getValue(carData);
                                    // The value goes to setProgress unconverted and without a
                                    // unit.
                                    callbacks.getBroadcastItem(i).setProgress(value);
                                    break;
                                case 17:
                                    // Sends the raw values[0] with no entryValues lookup. Case 64
                                    // does the same for setLevel.
                                    callbacks.getBroadcastItem(i).setCount(carData.getValues()[0]);
                                    break;
                                case 18:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        callbacks.getBroadcastItem(i).updateIntakeTemp(value, CarInfoUtils.getUnit(carData));
                                    } else {
                                        // Raw temperatures are converted to the user's temperature
                                        // unit, and the unit string comes from the same context.
                                        value = CarInfoUtils.convertTemperature(value, context);
                                        unit = CarInfoUtils.getTemperatureUnit(context);
                                        callbacks.getBroadcastItem(i).updateIntakeTemp(value, unit);
                                    }
                                    break;
                                case 20:
                                    callbacks.getBroadcastItem(i).setActivated(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 54:
                                    callbacks.getBroadcastItem(i).setCharging(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 55:
                                    callbacks.getBroadcastItem(i).setReverse(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 56:
                                    callbacks.getBroadcastItem(i).setLocked(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 57:
                                    callbacks.getBroadcastItem(i).setHighlighted(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 59:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateEngineLoad(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 60:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        // Casting to int and back to float drops the fraction
                                        // toward zero: 88.7 sends 88.0, and −3.5 sends −3.0.
                                        callbacks.getBroadcastItem(i).updateSpeed((float) ((int) value), CarInfoUtils.getUnit(carData));
                                    } else {
                                        value = CarInfoUtils.convertSpeed(value, context);
                                        unit = CarInfoUtils.getSpeedUnit(context);
                                        callbacks.getBroadcastItem(i).updateSpeed((float) ((int) value), unit);
                                    }
                                    break;
                                case 61:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        callbacks.getBroadcastItem(i).updateAverageSpeed((float) ((int) value), CarInfoUtils.getUnit(carData));
                                    } else {
                                        value = CarInfoUtils.convertSpeed(value, context);
                                        unit = CarInfoUtils.getSpeedUnit(context);
                                        callbacks.getBroadcastItem(i).updateAverageSpeed((float) ((int) value), unit);
                                    }
                                    break;
                                case 62:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateThrottlePosition(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 63:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateRange(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 64:
                                    callbacks.getBroadcastItem(i).setLevel(carData.getValues()[0]);
                                    break;
                                case 65:
                                    callbacks.getBroadcastItem(i).setVisible(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 66:
                                    callbacks.getBroadcastItem(i).setFocused(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 67:
                                    value = CarInfoUtils.getValue(carData);
                                    unit = CarInfoUtils.getUnit(carData);
                                    // The reading is sent first. Slot 0 is then marked as no-alarm
                                    // and checked against the pressure limits, with the entry's
                                    // upper limit as the high fallback and its lower limit as the
                                    // low fallback. A low alarm sends (1, 1) and a high alarm
                                    // sends (1, 2). Cases 68, 69 and 70 repeat this for slots 1, 2
                                    // and 3 with their own setters.
                                    callbacks.getBroadcastItem(i).updateTirePressure(value, unit);
                                    sentFlags[0] = true;
                                    // Example with the default limits and unit Bar: 1.5 Bar
                                    // becomes 150, which is below 180. This sends setDimensions(1,
                                    // 1), and slot 0 stays false, so the reset loop sends no (0,
                                    // 0) for it.
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[0]) {
                                        sentFlags[0] = false;
                                        callbacks.getBroadcastItem(i).setDimensions(1, 1);
                                    }
                                    // Each check calls checkTpmsThreshold again, so both settings
                                    // are read twice per entry.
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[1]) {
                                        sentFlags[0] = false;
                                        callbacks.getBroadcastItem(i).setDimensions(1, 2);
                                    }
                                    break;
                                case 68:
                                    value = CarInfoUtils.getValue(carData);
                                    unit = CarInfoUtils.getUnit(carData);
                                    callbacks.getBroadcastItem(i).updateOilPressure(value, unit);
                                    sentFlags[1] = true;
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[0]) {
                                        sentFlags[1] = false;
                                        callbacks.getBroadcastItem(i).setCoordinates(1, 1);
                                    }
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[1]) {
                                        sentFlags[1] = false;
                                        callbacks.getBroadcastItem(i).setCoordinates(1, 2);
                                    }
                                    break;
                                case 69:
                                    value = CarInfoUtils.getValue(carData);
                                    unit = CarInfoUtils.getUnit(carData);
                                    callbacks.getBroadcastItem(i).updateEngineRpm(value, unit);
                                    sentFlags[2] = true;
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[0]) {
                                        sentFlags[2] = false;
                                        callbacks.getBroadcastItem(i).setScreenSize(1, 1);
                                    }
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[1]) {
                                        sentFlags[2] = false;
                                        callbacks.getBroadcastItem(i).setScreenSize(1, 2);
                                    }
                                    break;
                                case 70:
                                    value = CarInfoUtils.getValue(carData);
                                    unit = CarInfoUtils.getUnit(carData);
                                    callbacks.getBroadcastItem(i).updateHeading(value, unit);
                                    sentFlags[3] = true;
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[0]) {
                                        sentFlags[3] = false;
                                        callbacks.getBroadcastItem(i).setWindow(1, 1);
                                    }
                                    if (checkTpmsThreshold(value, unit, carData.getUpperLimit(), carData.getLowerLimit())[1]) {
                                        sentFlags[3] = false;
                                        callbacks.getBroadcastItem(i).setWindow(1, 2);
                                    }
                                    break;
                                case 71:
                                    value = CarInfoUtils.getValue(carData);
                                    // Cases 71 to 75 forward the value with the entry's unit and
                                    // no conversion.
                                    callbacks.getBroadcastItem(i).updateDistance(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 72:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateLength(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 73:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateAltitude(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 74:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updateBatteryVoltage(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 75:
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).updatePower(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 76:
                                    Log.e("LS123","Car_Maintenance_mileage: " + (Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_SWITCH", 0) != 0));
                                    // The maintenance countdown runs only while MA_SWITCH is
                                    // non-zero. Otherwise control falls into case 77, which checks
                                    // the same switch and sends nothing.
                                    if (Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_SWITCH", 0) != 0) {
                                        float currentMileager = 0;
                                        if (carData.getValues() != null) {
                                            currentMileager = CarInfoUtils.getValue(carData);
                                        }
                                        // A current mileage below the stored start is raised to
                                        // the start, so the distance driven is never negative.
                                        if (currentMileager < Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1)) {
                                            currentMileager = Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1);
                                        }
                                        int startMileage;
                                        int leftMileage;
                                        // With no stored start (-1), the start is 0 and the whole
                                        // odometer reading counts as driven.
                                        if (Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1) == -1) {
                                            startMileage = 0;
                                            leftMileage = Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_LEFT_MILEAGE", 10000);
                                        } else {
                                            leftMileage = Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_LEFT_MILEAGE", 10000);
                                            startMileage = Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_OPEN_CURRENT_MILEAGE", -1);
                                        }
                                        // Remaining = allowed − driven, floored at 0. For example,
                                        // left 10000, start 5000 and current 12000 give 10000 −
                                        // 7000 = 3000, while current 16000 gives −1000, clamped to
                                        // 0. The result is converted to the user's distance unit
                                        // before sending.
                                        float displayMileage = leftMileage - (currentMileager - startMileage);
                                        if (displayMileage < 0) {
                                            displayMileage = 0;
                                        }
                                        callbacks.getBroadcastItem(i).updateYawRate(CarInfoUtils.convertDistance(displayMileage, context), CarInfoUtils.getDistanceUnit(context));
                                    }
                                    // 不 break：继续发送剩余保养时间
                                case 77:
                                    // Reached directly for feature 77 and by fall-through from 76,
                                    // so feature 76 sends both the remaining mileage and the
                                    // remaining time. MA_SWITCH is read again here.
                                    if (Settings.System.getInt(context.getApplicationContext().getContentResolver(), "MA_SWITCH", 0) != 0) {
                                        // The start defaults to now and the left value to 6. With
                                        // nothing stored, the deadline therefore lies 6 × 30 days
                                        // ahead.
                                        long startTime = CarInfoUtils.getLongSetting(context, "MA_OPEN_CURRENT_TIME", System.currentTimeMillis());
                                        long leftTIme = CarInfoUtils.getLongSetting(context, "MA_LEFT_TIME", 6L);
                                        // A month counts as 30 days: 6 × 30 × 24 × 60 × 60 × 1000
                                        // = 15,552,000,000 ms, computed in long because leftTIme
                                        // is long. The remaining time is split into parts, and
                                        // indices 0, 1 and 2 are shown with the day, month and
                                        // year units.
                                        int[] leftTimeString = CarInfoUtils.splitDuration((startTime + (leftTIme * 30 * 24 * 60 * 60 * 1000L)) - System.currentTimeMillis());
                                        String displayTime = "";
                                        // Parts are joined largest first, and zero parts are left
                                        // out. For example, [5, 2, 0] gives 2 plus the month unit,
                                        // then 5 plus the day unit. When every part is zero, the
                                        // empty string is sent.
                                        if (leftTimeString[2] != 0) {
                                            displayTime += leftTimeString[2] + context.getString(R.string.unit_year);
                                        }
                                        if (leftTimeString[1] != 0) {
                                            displayTime += leftTimeString[1] + context.getString(R.string.unit_month);
                                        }
                                        if (leftTimeString[0] != 0) {
                                            displayTime += leftTimeString[0] + context.getString(R.string.unit_day);
                                        }
                                        callbacks.getBroadcastItem(i).setName(displayTime);
                                    }
                                    break;
                                case 78:
                                    callbacks.getBroadcastItem(i).setMuted(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 79:
                                    value = CarInfoUtils.getValue(carData);
                                    if (carData.getUnit() != null || carData.getUnitState() != -1) {
                                        callbacks.getBroadcastItem(i).setErrorText((int) value, CarInfoUtils.getUnit(carData));
                                    } else {
                                        value = CarInfoUtils.convertDistance(value, context);
                                        unit = CarInfoUtils.getDistanceUnit(context);
                                        callbacks.getBroadcastItem(i).setErrorText((int) value, unit);
                                    }
                                    break;
                                case 80:
                                    sentFlags[0] = false;
                                    // Cases 80 to 83 send a pair taken from the entry directly and
                                    // clear their slot, so the reset loop does not overwrite the
                                    // pair with (0, 0).
                                    callbacks.getBroadcastItem(i).setDimensions(CarInfoUtils.getIntPair(carData)[0], CarInfoUtils.getIntPair(carData)[1]);
                                    break;
                                case 81:
                                    sentFlags[1] = false;
                                    callbacks.getBroadcastItem(i).setCoordinates(CarInfoUtils.getIntPair(carData)[0], CarInfoUtils.getIntPair(carData)[1]);
                                    break;
                                case 82:
                                    sentFlags[2] = false;
                                    callbacks.getBroadcastItem(i).setScreenSize(CarInfoUtils.getIntPair(carData)[0], CarInfoUtils.getIntPair(carData)[1]);
                                    break;
                                case 83:
                                    sentFlags[3] = false;
                                    callbacks.getBroadcastItem(i).setWindow(CarInfoUtils.getIntPair(carData)[0], CarInfoUtils.getIntPair(carData)[1]);
                                    break;
                                case 84:
                                    unit = CarInfoUtils.getUnit(carData);
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).setAlertText((int) value, unit);
                                    // (2, 2) marks a temperature over its limit. Below it the slot is
                                    // "no alarm" again and the reset loop below sends (0, 0).
                                    sentFlags[0] = true;
                                    // The entry's upper limit is passed as the temperature
                                    // fallback; -1 there means the default of 100 °C. Cases 85, 86
                                    // and 87 do the same for slots 1, 2 and 3.
                                    if (checkTempThreshold(value, unit, carData.getUpperLimit())[0]) {
                                        sentFlags[0] = false;
                                        callbacks.getBroadcastItem(i).setDimensions(2, 2);
                                    }
                                    break;
                                case 85:
                                    unit = CarInfoUtils.getUnit(carData);
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).setInfoText((int) value, unit);
                                    sentFlags[1] = true;
                                    if (checkTempThreshold(value, unit, carData.getUpperLimit())[0]) {
                                        sentFlags[1] = false;
                                        callbacks.getBroadcastItem(i).setCoordinates(2, 2);
                                    }
                                    break;
                                case 86:
                                    unit = CarInfoUtils.getUnit(carData);
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).setWarningText((int) value, unit);
                                    sentFlags[2] = true;
                                    if (checkTempThreshold(value, unit, carData.getUpperLimit())[0]) {
                                        sentFlags[2] = false;
                                        callbacks.getBroadcastItem(i).setScreenSize(2, 2);
                                    }
                                    break;
                                case 87:
                                    unit = CarInfoUtils.getUnit(carData);
                                    value = CarInfoUtils.getValue(carData);
                                    callbacks.getBroadcastItem(i).setDisplayText((int) value, unit);
                                    sentFlags[3] = true;
                                    if (checkTempThreshold(value, unit, carData.getUpperLimit())[0]) {
                                        sentFlags[3] = false;
                                        callbacks.getBroadcastItem(i).setWindow(2, 2);
                                    }
                                    break;
                                case 88:
                                    // Uses the same index-or-direct rule as case 4, compared with
                                    // 1. Cases 90 and 91 follow it too.
                                    callbacks.getBroadcastItem(i).setChecked(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 89:
                                    value = CarInfoUtils.getValue(carData);
                                    // The airflow value is sent with the entry's unit,
                                    // unconverted.
                                    callbacks.getBroadcastItem(i).updateAirflow(value, CarInfoUtils.getUnit(carData));
                                    break;
                                case 90:
                                    callbacks.getBroadcastItem(i).setPressed(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                case 91:
                                    callbacks.getBroadcastItem(i).setExpanded(carData.getEntryValues() != null ? carData.getEntryValues()[carData.getValues()[0]] == 1 : carData.getValues()[0] == 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    //没有报警的位置重置为 0
                    for (int s = 0; s < sentFlags.length; s++) {
                        // Runs for each callback after its pass over the list. Within one list,
                        // the last entry touching a slot decides it: a normal 67 followed by an
                        // over-limit 84 leaves slot 0 false. Slots no entry touched keep their
                        // earlier state, so a slot left false stays without (0, 0) until an entry
                        // of its feature sets it true.
                        Log.e("LS123", "sendAidlCarServiceList: " + sentFlags[s]);
                        if (sentFlags[s]) {
                            switch (s) {
                                case 0:
                                    callbacks.getBroadcastItem(i).setDimensions(0, 0);
                                    break;
                                case 1:
                                    callbacks.getBroadcastItem(i).setCoordinates(0, 0);
                                    break;
                                case 2:
                                    callbacks.getBroadcastItem(i).setScreenSize(0, 0);
                                    break;
                                case 3:
                                    callbacks.getBroadcastItem(i).setWindow(0, 0);
                                    break;
                            }
                        }
                    }
                }
            } finally {
                // Closes the broadcast that beginBroadcast opened, whatever was thrown inside.
                callbacks.finishBroadcast();
            }
        } catch (Exception e) {
            // Catches any Exception, not only RemoteException. An index error from an entry, or a
            // null context, therefore also ends the whole broadcast after finally has run, and is
            // only printed.
            e.printStackTrace();
        }
    }
}

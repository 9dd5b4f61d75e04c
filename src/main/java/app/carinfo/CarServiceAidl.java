/*
 * Declares the binder interface through which other processes read vehicle data from the car-info
 * service, and the Stub that unpacks each incoming call. Every transaction checks the interface
 * descriptor, then asks the PluginBinding's CarInfoManager for an item value by numeric id or a
 * state value by name. Where the call returns integers, it narrows the floats to int or int array,
 * and it writes the result after a no-exception marker. Callbacks registered here go into the
 * RemoteCallbackList of the shared CarInfoBroadcaster instance, which also stores the binding's
 * Context. Several codes also set the manager's engine state to true or false, and any Throwable
 * raised while handling a call is rethrown unchanged.
 */
package app.carinfo;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.ArrayList;

import app.carinfo.callback.CarInfoBroadcaster;
import app.carinfo.callback.PluginBinding;
import app.plugin.manager.CarInfoManager;
import app.car.model.CarConfigEntity;
import uart.util.UartUtil;
import app.common.StringHelper;

/**
 * CarInfo AIDL接口
 */

public interface CarServiceAidl extends IInterface {
    /**
     * Binder-side base class. The concrete object must also be a PluginBinding, since the cases
     * cast this to that type to reach its manager and context, and any other subclass fails with
     * ClassCastException on the first such call.
     */
    public abstract class Stub extends Binder implements CarServiceAidl {

        public Stub() {
            // Registers this object under its descriptor so that a local-interface lookup in the
            // same process returns it directly instead of a proxy.
            attachInterface(this, "com.tw.miveza.CarServiceAidl");
        }

        /**
         * The stub is its own binder, so a holder of the interface can hand it straight to a
         * Parcel or a service connection.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Lets a checked Throwable leave onTransact without being declared or wrapped. The
         * unchecked cast to T is erased at run time, so the original object is thrown as is. It
         * never returns normally, and the RuntimeException return type only lets callers write
         * throw rethrow(th) so the compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        /**
         * Dispatches one incoming call by code. Each case calls enforceInterface first, which
         * rejects a parcel written for another descriptor. It then reads any arguments in the
         * order the caller wrote them, and writes writeNoException before the result, because the
         * calling side reads the exception header first. Handled codes return true.
         */
        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) {
            try {
                // Descriptor checked by every case and written back for INTERFACE_TRANSACTION; it
                // must match the one given to attachInterface.
                String str3 = "com.tw.miveza.CarServiceAidl";
                switch (code) {
                    case 1: {
                        parcel.enforceInterface(str3);
                        // The client's callback arrives as a strong binder and is wrapped by
                        // CarServiceCallback.Stub.asInterface before registration.
                        CarServiceCallback callback = CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        PluginBinding binder = (PluginBinding) this;
                        Log.e("LS123", "registerCarServiceCallBack: ");
                        // Holder.instance is one shared broadcaster, so callbacks registered
                        // through any binding land in the same list.
                        CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.instance;
                        Context context = binder.context;
                        Log.e("LS123", "registerCarServiceCallBack: ");
                        RemoteCallbackList<CarServiceCallback> callbacks = broadcaster.callbacks;
                        // When the broadcaster has no list, registration is skipped silently and
                        // the caller still gets a normal reply. Otherwise the broadcaster's
                        // context is overwritten with this binding's context on every
                        // registration.
                        if (callbacks != null) {
                            broadcaster.context = context;
                            // RemoteCallbackList keys entries by the callback's binder, so
                            // registering the same client twice keeps one entry, and entries drop
                            // when the client process dies.
                            callbacks.register(callback);
                        }
                        parcel2.writeNoException();
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface(str3);
                        CarServiceCallback callback = CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        ((PluginBinding) this).manager.setEngineState(false);
                        // Besides removing the callback, this code has already set the manager's
                        // engine state to false before the unregister happens.
                        CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.instance;
                        Log.e("LS123", "unRegisterCarServiceCallBack: ");
                        RemoteCallbackList<CarServiceCallback> callbacks = broadcaster.callbacks;
                        if (callbacks != null) {
                            // Unregister matches by the underlying binder, so a wrapper built from
                            // the same client binder removes the entry that code 1 added.
                            callbacks.unregister(callback);
                        }
                        parcel2.writeNoException();
                        return true;
                    }
                    case 3: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        try {
                            // Posts message 65283 to the manager's handler with no delay, so the
                            // work runs later on that handler's thread and the reply may go back
                            // before it finishes. A failure to post is only logged, and the caller
                            // still gets a normal reply.
                            binder.manager.handler.sendEmptyMessageDelayed(65283, 0L);
                        } catch (Exception e) {
                            Log.e("LS123", StringHelper.builder("requestData: ").append(e.toString()).toString());
                            e.printStackTrace();
                        }
                        parcel2.writeNoException();
                        return true;
                    }
                    case 4:
                        parcel.enforceInterface(str3);
                        // State values are looked up by name and item values by numeric id; scalar
                        // calls send only element 0 of the returned array.
                        float electricVoltage = ((PluginBinding) this).manager.getStateValues("SendElectricVoltage")[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(electricVoltage);
                        return true;
                    case 5:
                        parcel.enforceInterface(str3);
                        // Casting float to int truncates toward zero, so 1.9 becomes 1 and -1.0
                        // stays -1.
                        int headlight = (int) ((PluginBinding) this).manager.getStateValues("SendHeadlight")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(headlight);
                        return true;
                    case 6:
                        parcel.enforceInterface(str3);
                        parcel2.writeNoException();
                        // Reads nothing from the manager and always replies -1; code 27 does the
                        // same.
                        parcel2.writeInt(-1);
                        return true;
                    case 7:
                        parcel.enforceInterface(str3);
                        // Array items are converted through UartUtil.toIntArray before writing, so
                        // the caller reads an int array of whatever length the manager returns for
                        // that item.
                        int[] setwindows = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(0));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(setwindows);
                        return true;
                    case 8:
                        parcel.enforceInterface(str3);
                        int[] windowstatus = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(1));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(windowstatus);
                        return true;
                    case 9:
                        parcel.enforceInterface(str3);
                        // Fuel figures are written as float, so their fractions survive, unlike
                        // the int-returning codes.
                        float current_Fuel_Consumption = ((PluginBinding) this).manager.getItemValues(2)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(current_Fuel_Consumption);
                        return true;
                    case 10: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        // Item 3 is read twice, once for the log line and once for the reply.
                        Log.e("LS123",
                                StringHelper.builder("getInstant_Fuel_Consumption: ").append(binder.manager.getItemValues(3)[0]).toString());
                        float instant_Fuel_Consumption = binder.manager.getItemValues(3)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(instant_Fuel_Consumption);
                        return true;
                    }
                    case 11:
                        parcel.enforceInterface(str3);
                        int after_service_mileage = (int) ((PluginBinding) this).manager.getItemValues(4)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(after_service_mileage);
                        return true;
                    case 12:
                        parcel.enforceInterface(str3);
                        int after_service_date = (int) ((PluginBinding) this).manager.getItemValues(5)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(after_service_date);
                        return true;
                    case 13:
                        parcel.enforceInterface(str3);
                        int oil_change_mileage = (int) ((PluginBinding) this).manager.getItemValues(6)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(oil_change_mileage);
                        return true;
                    case 14: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        // Starts at -1, the value sent when neither source has data.
                        int care_handbrake = -1;
                        // Item 7 is preferred, and the SendHandbrake state is used only when item
                        // 7 is -1. With item 7 = -1 and state = 1 the reply is 1. With item 7 = 0
                        // the reply is 0 whatever the state holds. With both at -1 the reply stays
                        // -1.
                        if (binder.manager.getItemValues(7)[0] != -1.0F || binder.manager.getStateValues("SendHandbrake")[0] != -1.0F) {
                            float handbrake = binder.manager.getItemValues(7)[0];
                            CarInfoManager manager = binder.manager;
                            care_handbrake = (int) (handbrake != -1.0F ? manager.getItemValues(7)[0] : manager.getStateValues("SendHandbrake")[0]);
                        }
                        parcel2.writeNoException();
                        parcel2.writeInt(care_handbrake);
                        return true;
                    }
                    case 15:
                        parcel.enforceInterface(str3);
                        int shift = (int) ((PluginBinding) this).manager.getItemValues(8)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(shift);
                        return true;
                    case 16:
                        parcel.enforceInterface(str3);
                        int signalLamp = (int) ((PluginBinding) this).manager.getItemValues(9)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(signalLamp);
                        return true;
                    case 17:
                        parcel.enforceInterface(str3);
                        // Transaction codes and item ids do not line up: code 17 reads item 15,
                        // code 23 reads item 18 and code 24 reads item 16, so check the id when
                        // adding or moving a code.
                        int rearDistance = (int) ((PluginBinding) this).manager.getItemValues(15)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(rearDistance);
                        return true;
                    case 18: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        // Sets the engine state to true before reading, as codes 19 and 59 also
                        // do.
                        binder.manager.setEngineState(true);
                        float[] values = binder.manager.getStateValues("Speed");
                        // The reply has one more slot than the state array, and the extra last
                        // slot keeps Java's default 0.
                        int[] speed = new int[values.length + 1];
                        for (int index = 0; index < values.length; index++) {
                            speed[index] = (int) values[index];
                        }
                        // Slot 1 is forced to 0 after copying. For example, values {42.7, 5.0}
                        // copy to {42, 5, 0}, and the reply is then {42, 0, 0}.
                        speed[1] = 0;
                        parcel2.writeNoException();
                        parcel2.writeIntArray(speed);
                        return true;
                    }
                    case 19: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        binder.manager.setEngineState(true);
                        int revolve = (int) binder.manager.getItemValues(11)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(revolve);
                        return true;
                    }
                    case 20:
                        parcel.enforceInterface(str3);
                        // Float arrays are passed through as returned, fractions included.
                        float[] current_avg_Fuel_Consumption = ((PluginBinding) this).manager.getItemValues(12);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(current_avg_Fuel_Consumption);
                        return true;
                    case 21:
                        parcel.enforceInterface(str3);
                        float[] second_current_avg_Fuel_Consumption = ((PluginBinding) this).manager.getItemValues(13);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(second_current_avg_Fuel_Consumption);
                        return true;
                    case 22:
                        parcel.enforceInterface(str3);
                        float[] radar_Status = ((PluginBinding) this).manager.getItemValues(14);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(radar_Status);
                        return true;
                    case 23:
                        parcel.enforceInterface(str3);
                        float running_mileage = ((PluginBinding) this).manager.getItemValues(18)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(running_mileage);
                        return true;
                    case 24:
                        parcel.enforceInterface(str3);
                        float second_acc = ((PluginBinding) this).manager.getItemValues(16)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(second_acc);
                        return true;
                    case 25:
                        parcel.enforceInterface(str3);
                        int direction = (int) ((PluginBinding) this).manager.getItemValues(17)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(direction);
                        return true;
                    case 26:
                        parcel.enforceInterface(str3);
                        int english = (int) ((PluginBinding) this).manager.getItemValues(20)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(english);
                        return true;
                    case 27:
                        parcel.enforceInterface(str3);
                        parcel2.writeNoException();
                        parcel2.writeInt(-1);
                        return true;
                    case 28:
                        parcel.enforceInterface(str3);
                        // Code 28 reads item 55. The following codes read items 59 to 66 in order:
                        // codes 29 to 32 as floats and codes 33 to 36 truncated to int.
                        int wiper_maintain = (int) ((PluginBinding) this).manager.getItemValues(55)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(wiper_maintain);
                        return true;
                    case 29:
                        parcel.enforceInterface(str3);
                        float food_api_Battery_voltage = ((PluginBinding) this).manager.getItemValues(59)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_Battery_voltage);
                        return true;
                    case 30:
                        parcel.enforceInterface(str3);
                        float food_api_oil_temp = ((PluginBinding) this).manager.getItemValues(60)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_oil_temp);
                        return true;
                    case 31:
                        parcel.enforceInterface(str3);
                        float food_api_turbo_press = ((PluginBinding) this).manager.getItemValues(61)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_turbo_press);
                        return true;
                    case 32:
                        parcel.enforceInterface(str3);
                        float food_api_intake_manifold_press = ((PluginBinding) this).manager.getItemValues(62)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_intake_manifold_press);
                        return true;
                    case 33:
                        parcel.enforceInterface(str3);
                        int map_air_valve_in = (int) ((PluginBinding) this).manager.getItemValues(63)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_in);
                        return true;
                    case 34:
                        parcel.enforceInterface(str3);
                        int map_air_valve_out = (int) ((PluginBinding) this).manager.getItemValues(64)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_out);
                        return true;
                    case 35:
                        parcel.enforceInterface(str3);
                        int map_air_valve_emp = (int) ((PluginBinding) this).manager.getItemValues(65)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_emp);
                        return true;
                    case 36:
                        parcel.enforceInterface(str3);
                        int fuel_api_recover = (int) ((PluginBinding) this).manager.getItemValues(66)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(fuel_api_recover);
                        return true;
                    case 37: {
                        parcel.enforceInterface(str3);
                        CarInfoManager manager = ((PluginBinding) this).manager;
                        // Item ids whose values fill reply slots 0 to 3, in this order.
                        int[] ids = {67, 68, 69, 70};
                        // one value per id, slot 4 holds the unit index
                        float[] cpu_GPU = new float[5];
                        // Slots 0 to 3 start at -1, so an id with no visible entity reports -1.
                        // Slot 4 keeps the array default of 0.0 until a unit matches.
                        for (int index = 0; index < 4; index++) {
                            cpu_GPU[index] = -1.0F;
                        }
                        for (int index = 0; index < 4; index++) {
                            // The whole item list is scanned once per id, so if several visible
                            // entities share an id, the last one in list order sets the slot. A
                            // null list leaves the reply as {-1, -1, -1, -1, 0}.
                            ArrayList<CarConfigEntity> configs = manager.items;
                            if (configs != null) {
                                for (CarConfigEntity entity : configs) {
                                    // Only entities with visibility 1 count; a hidden entity
                                    // leaves its slot at -1.
                                    if (entity.features == ids[index] && entity.visibility == 1) {
                                        cpu_GPU[index] = manager.getItemValue(entity);
                                        // Slot 4 holds one unit code for all four values, taken
                                        // from the last matching entity with a known unit. KM or
                                        // psi give 0, MI or kpa give 1 and bar gives 2, while any
                                        // other unit leaves the earlier code in place.
                                        if (!manager.getItemUnit(entity).equals("KM") && !manager.getItemUnit(entity).equals("psi")) {
                                            if (!manager.getItemUnit(entity).equals("MI") && !manager.getItemUnit(entity).equals("kpa")) {
                                                if (manager.getItemUnit(entity).equals("bar")) {
                                                    cpu_GPU[4] = 2.0F;
                                                }
                                            } else {
                                                cpu_GPU[4] = 1.0F;
                                            }
                                        } else {
                                            cpu_GPU[4] = 0.0F;
                                        }
                                        // Temperature units override the code: the Celsius sign
                                        // gives 0 and the Fahrenheit sign gives 1. For example, if
                                        // id 68 matches in bar and id 70 later matches in
                                        // Fahrenheit, slot 4 ends as 1.
                                        if (manager.getItemUnit(entity).equals("\u2103")) {
                                            cpu_GPU[4] = 0.0F;
                                            // Continue only skips the Fahrenheit test for this
                                            // entity; the scan goes on through the remaining
                                            // entities and ids.
                                            continue;
                                        }
                                        if (manager.getItemUnit(entity).equals("\u2109")) {
                                            cpu_GPU[4] = 1.0F;
                                        }
                                    }
                                }
                            }
                        }
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(cpu_GPU);
                        return true;
                    }
                    case 38:
                        parcel.enforceInterface(str3);
                        int engine_status = (int) ((PluginBinding) this).manager.getItemValues(71)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(engine_status);
                        return true;
                    case 39:
                        parcel.enforceInterface(str3);
                        int sterom = (int) ((PluginBinding) this).manager.getItemValues(72)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(sterom);
                        return true;
                    case 40:
                        parcel.enforceInterface(str3);
                        int mux = (int) ((PluginBinding) this).manager.getItemValues(73)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(mux);
                        return true;
                    case 41:
                        parcel.enforceInterface(str3);
                        int setting = (int) ((PluginBinding) this).manager.getItemValues(74)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(setting);
                        return true;
                    case 42:
                        parcel.enforceInterface(str3);
                        int language = (int) ((PluginBinding) this).manager.getItemValues(75)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(language);
                        return true;
                    case 43:
                        parcel.enforceInterface(str3);
                        // Codes 43 and 48 to 52 return int arrays from items 76 and 79 to 83, each
                        // converted through UartUtil.toIntArray.
                        int[] gears = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(76));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(gears);
                        return true;
                    case 44:
                        parcel.enforceInterface(str3);
                        int runOrder = (int) ((PluginBinding) this).manager.getItemValues(77)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(runOrder);
                        return true;
                    case 45:
                        parcel.enforceInterface(str3);
                        int canbus = (int) ((PluginBinding) this).manager.getItemValues(78)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(canbus);
                        return true;
                    // Codes 46 and 47 only set the manager's engine state, to false and true
                    // respectively, and write no value after the header.
                    case 46:
                        parcel.enforceInterface(str3);
                        ((PluginBinding) this).manager.setEngineState(false);
                        parcel2.writeNoException();
                        return true;
                    case 47:
                        parcel.enforceInterface(str3);
                        ((PluginBinding) this).manager.setEngineState(true);
                        parcel2.writeNoException();
                        return true;
                    case 48:
                        parcel.enforceInterface(str3);
                        int[] environment_protection = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(79));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(environment_protection);
                        return true;
                    case 49:
                        parcel.enforceInterface(str3);
                        int[] stl = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(80));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(stl);
                        return true;
                    case 50:
                        parcel.enforceInterface(str3);
                        int[] lkr = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(81));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(lkr);
                        return true;
                    case 51:
                        parcel.enforceInterface(str3);
                        int[] t_revolutionSpeed = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(82));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(t_revolutionSpeed);
                        return true;
                    case 52:
                        parcel.enforceInterface(str3);
                        int[] enviromentTemp = UartUtil.toIntArray(((PluginBinding) this).manager.getItemValues(83));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(enviromentTemp);
                        return true;
                    case 53:
                        parcel.enforceInterface(str3);
                        // Codes 53 to 56 read items 84 to 87 as float arrays, while code 57
                        // returns the spare tire item 88 as a single truncated int.
                        float[] driverPressure = ((PluginBinding) this).manager.getItemValues(84);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(driverPressure);
                        return true;
                    case 54:
                        parcel.enforceInterface(str3);
                        float[] copilotPressure = ((PluginBinding) this).manager.getItemValues(85);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(copilotPressure);
                        return true;
                    case 55:
                        parcel.enforceInterface(str3);
                        float[] left_behindPressure = ((PluginBinding) this).manager.getItemValues(86);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(left_behindPressure);
                        return true;
                    case 56:
                        parcel.enforceInterface(str3);
                        float[] right_behindPressure = ((PluginBinding) this).manager.getItemValues(87);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(right_behindPressure);
                        return true;
                    case 57:
                        parcel.enforceInterface(str3);
                        int spareTirePressure = (int) ((PluginBinding) this).manager.getItemValues(88)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(spareTirePressure);
                        return true;
                    case 58: {
                        parcel.enforceInterface(str3);
                        // Radar state values are truncated into an int array of the same length,
                        // so an empty state array gives an empty reply.
                        float[] values = ((PluginBinding) this).manager.getStateValues("Radar");
                        int[] radars = new int[values.length];
                        for (int index = 0; index < values.length; index++) {
                            radars[index] = (int) values[index];
                        }
                        parcel2.writeNoException();
                        parcel2.writeIntArray(radars);
                        return true;
                    }
                    case 59: {
                        parcel.enforceInterface(str3);
                        PluginBinding binder = (PluginBinding) this;
                        // Sets the engine state to true before reading the Track state.
                        binder.manager.setEngineState(true);
                        int curID = (int) binder.manager.getStateValues("Track")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(curID);
                        return true;
                    }
                    case 60:
                        parcel.enforceInterface(str3);
                        int status = (int) ((PluginBinding) this).manager.getStateValues("Turn")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(status);
                        return true;
                    case 61:
                        parcel.enforceInterface(str3);
                        // The value is truncated to int and then widened back to float, so the
                        // fraction is dropped: 12.7 is sent as 12.0.
                        float milage = (int) ((PluginBinding) this).manager.getItemValues(89)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(milage);
                        return true;
                    case 62: {
                        parcel.enforceInterface(str3);
                        Bundle bundle;
                        // Parcelable presence flag: the caller writes a nonzero int before a
                        // present Bundle and 0 for null, so the flag must be read before the
                        // Bundle.
                        if (parcel.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(parcel);
                        } else {
                            bundle = null;
                        }
                        PluginBinding binder = (PluginBinding) this;
                        Log.e("LS123", StringHelper.builder("extendedInterface: ").append(binder.manager != null).toString());
                        // With a null bundle, getInt throws, the catch prints the stack trace, and
                        // no voice control is sent; the reply below is still written.
                        try {
                            // Casting to byte keeps the low 8 bits and & 0xff makes them unsigned,
                            // so each value lands in 0 to 255: 300 becomes 44 and -1 becomes 255.
                            // A missing key reads as 0.
                            int data0 = (byte) bundle.getInt("data0", 0) & 0xff;
                            int data1 = (byte) bundle.getInt("data1", 0) & 0xff;
                            Log.e("LS123", "extendedInterface: " + data0);
                            // The manager is checked here, so a binding without one still returns
                            // a normal reply.
                            if (binder.manager != null) {
                                binder.manager.sendVoiceControl(data0, data1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parcel2.writeNoException();
                        // Always replies 0, whether or not the command was sent.
                        parcel2.writeInt(0);
                        return true;
                    }
                    case 63:
                        parcel.enforceInterface(str3);
                        // Reads and discards a callback binder and an int, consuming the arguments
                        // without acting on them; code 64 reads nothing at all.
                        CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        parcel.readInt();
                        parcel2.writeNoException();
                        return true;
                    case 64:
                        parcel.enforceInterface(str3);
                        parcel2.writeNoException();
                        return true;
                    // Descriptor query: breaks out of the switch so the shared tail writes the
                    // descriptor string.
                    case IBinder.INTERFACE_TRANSACTION:
                        break;
                    default:
                        // Other codes, including system ones such as dump, go to Binder's own
                        // handling.
                        return super.onTransact(code, parcel, parcel2, flags);
                }
                parcel2.writeString(str3);
                return true;
            } catch (Throwable th) {
                // Any Throwable raised in the cases, such as a failed cast or an empty value
                // array, reaches the caller unchanged through rethrow instead of being wrapped.
                throw rethrow(th);
            }
        }
    }
}

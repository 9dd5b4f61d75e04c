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
import app.carinfo.callback.CarServiceBinder;
import app.plugin.manager.CarInfoManager;
import app.car.model.CarConfigEntity;
import app.carinfo.util.ArrayUtil;
import app.common.StringHelper;

/**
 * CarInfo AIDL接口
 */

public interface CarServiceAidl extends IInterface {
    public abstract class Stub extends Binder implements CarServiceAidl {

        public Stub() {
            attachInterface(this, "com.tw.miveza.CarServiceAidl");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
            String str;
            String str2;
            try {
                String str3 = "com.tw.miveza.CarServiceAidl";
                switch (i) {
                    case 1: {
                        parcel.enforceInterface(str3);
                        CarServiceCallback callback = CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        CarServiceBinder binder = (CarServiceBinder) this;
                        Log.e("LS123", "registerCarServiceCallBack: ");
                        CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.INSTANCE;
                        Context context = binder.context;
                        Log.e("LS123", "registerCarServiceCallBack: ");
                        RemoteCallbackList<CarServiceCallback> callbacks = broadcaster.callbacks;
                        if (callbacks != null) {
                            broadcaster.context = context;
                            callbacks.register(callback);
                        }
                        parcel2.writeNoException();
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface(str3);
                        CarServiceCallback callback = CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        ((CarServiceBinder) this).manager.setEnabled(false);
                        CarInfoBroadcaster broadcaster = CarInfoBroadcaster.Holder.INSTANCE;
                        Log.e("LS123", "unRegisterCarServiceCallBack: ");
                        RemoteCallbackList<CarServiceCallback> callbacks = broadcaster.callbacks;
                        if (callbacks != null) {
                            callbacks.unregister(callback);
                        }
                        parcel2.writeNoException();
                        return true;
                    }
                    case 3: {
                        parcel.enforceInterface(str3);
                        CarServiceBinder binder = (CarServiceBinder) this;
                        try {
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
                        float electricVoltage = ((CarServiceBinder) this).manager.getValues("SendElectricVoltage")[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(electricVoltage);
                        return true;
                    case 5:
                        parcel.enforceInterface(str3);
                        int headlight = (int) ((CarServiceBinder) this).manager.getValues("SendHeadlight")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(headlight);
                        return true;
                    case 6:
                        parcel.enforceInterface(str3);
                        parcel2.writeNoException();
                        parcel2.writeInt(-1);
                        return true;
                    case 7:
                        parcel.enforceInterface(str3);
                        int[] setwindows = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(0));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(setwindows);
                        return true;
                    case 8:
                        parcel.enforceInterface(str3);
                        int[] windowstatus = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(1));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(windowstatus);
                        return true;
                    case 9:
                        parcel.enforceInterface(str3);
                        float current_Fuel_Consumption = ((CarServiceBinder) this).manager.getValues(2)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(current_Fuel_Consumption);
                        return true;
                    case 10: {
                        parcel.enforceInterface(str3);
                        CarServiceBinder binder = (CarServiceBinder) this;
                        Log.e("LS123",
                                StringHelper.builder("getInstant_Fuel_Consumption: ").append(binder.manager.getValues(3)[0]).toString());
                        float instant_Fuel_Consumption = binder.manager.getValues(3)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(instant_Fuel_Consumption);
                        return true;
                    }
                    case 11:
                        parcel.enforceInterface(str3);
                        int after_service_mileage = (int) ((CarServiceBinder) this).manager.getValues(4)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(after_service_mileage);
                        return true;
                    case 12:
                        parcel.enforceInterface(str3);
                        int after_service_date = (int) ((CarServiceBinder) this).manager.getValues(5)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(after_service_date);
                        return true;
                    case 13:
                        parcel.enforceInterface(str3);
                        int oil_change_mileage = (int) ((CarServiceBinder) this).manager.getValues(6)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(oil_change_mileage);
                        return true;
                    case 14: {
                        parcel.enforceInterface(str3);
                        CarServiceBinder binder = (CarServiceBinder) this;
                        int care_handbrake = -1;
                        if (binder.manager.getValues(7)[0] != -1.0F || binder.manager.getValues("SendHandbrake")[0] != -1.0F) {
                            float handbrake = binder.manager.getValues(7)[0];
                            CarInfoManager manager = binder.manager;
                            care_handbrake = (int) (handbrake != -1.0F ? manager.getValues(7)[0] : manager.getValues("SendHandbrake")[0]);
                        }
                        parcel2.writeNoException();
                        parcel2.writeInt(care_handbrake);
                        return true;
                    }
                    case 15:
                        parcel.enforceInterface(str3);
                        int shift = (int) ((CarServiceBinder) this).manager.getValues(8)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(shift);
                        return true;
                    case 16:
                        parcel.enforceInterface(str3);
                        int signalLamp = (int) ((CarServiceBinder) this).manager.getValues(9)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(signalLamp);
                        return true;
                    case 17:
                        parcel.enforceInterface(str3);
                        int rearDistance = (int) ((CarServiceBinder) this).manager.getValues(15)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(rearDistance);
                        return true;
                    case 18: {
                        parcel.enforceInterface(str3);
                        CarServiceBinder binder = (CarServiceBinder) this;
                        binder.manager.setEnabled(true);
                        float[] values = binder.manager.getValues("Speed");
                        int[] speed = new int[values.length + 1];
                        for (int index = 0; index < values.length; index++) {
                            speed[index] = (int) values[index];
                        }
                        speed[1] = 0;
                        parcel2.writeNoException();
                        parcel2.writeIntArray(speed);
                        return true;
                    }
                    case 19: {
                        parcel.enforceInterface(str3);
                        CarServiceBinder binder = (CarServiceBinder) this;
                        binder.manager.setEnabled(true);
                        int revolve = (int) binder.manager.getValues(11)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(revolve);
                        return true;
                    }
                    case 20:
                        parcel.enforceInterface(str3);
                        float[] current_avg_Fuel_Consumption = ((CarServiceBinder) this).manager.getValues(12);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(current_avg_Fuel_Consumption);
                        return true;
                    case 21:
                        parcel.enforceInterface(str3);
                        float[] second_current_avg_Fuel_Consumption = ((CarServiceBinder) this).manager.getValues(13);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(second_current_avg_Fuel_Consumption);
                        return true;
                    case 22:
                        parcel.enforceInterface(str3);
                        float[] radar_Status = ((CarServiceBinder) this).manager.getValues(14);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(radar_Status);
                        return true;
                    case 23:
                        parcel.enforceInterface(str3);
                        float running_mileage = ((CarServiceBinder) this).manager.getValues(18)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(running_mileage);
                        return true;
                    case 24:
                        parcel.enforceInterface(str3);
                        float second_acc = ((CarServiceBinder) this).manager.getValues(16)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(second_acc);
                        return true;
                    case 25:
                        parcel.enforceInterface(str3);
                        int direction = (int) ((CarServiceBinder) this).manager.getValues(17)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(direction);
                        return true;
                    case 26:
                        parcel.enforceInterface(str3);
                        int english = (int) ((CarServiceBinder) this).manager.getValues(20)[0];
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
                        int wiper_maintain = (int) ((CarServiceBinder) this).manager.getValues(55)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(wiper_maintain);
                        return true;
                    case 29:
                        parcel.enforceInterface(str3);
                        float food_api_Battery_voltage = ((CarServiceBinder) this).manager.getValues(59)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_Battery_voltage);
                        return true;
                    case 30:
                        parcel.enforceInterface(str3);
                        float food_api_oil_temp = ((CarServiceBinder) this).manager.getValues(60)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_oil_temp);
                        return true;
                    case 31:
                        parcel.enforceInterface(str3);
                        float food_api_turbo_press = ((CarServiceBinder) this).manager.getValues(61)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_turbo_press);
                        return true;
                    case 32:
                        parcel.enforceInterface(str3);
                        float food_api_intake_manifold_press = ((CarServiceBinder) this).manager.getValues(62)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(food_api_intake_manifold_press);
                        return true;
                    case 33:
                        parcel.enforceInterface(str3);
                        int map_air_valve_in = (int) ((CarServiceBinder) this).manager.getValues(63)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_in);
                        return true;
                    case 34:
                        parcel.enforceInterface(str3);
                        int map_air_valve_out = (int) ((CarServiceBinder) this).manager.getValues(64)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_out);
                        return true;
                    case 35:
                        parcel.enforceInterface(str3);
                        int map_air_valve_emp = (int) ((CarServiceBinder) this).manager.getValues(65)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(map_air_valve_emp);
                        return true;
                    case 36:
                        parcel.enforceInterface(str3);
                        int fuel_api_recover = (int) ((CarServiceBinder) this).manager.getValues(66)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(fuel_api_recover);
                        return true;
                    case 37: {
                        parcel.enforceInterface(str3);
                        CarInfoManager manager = ((CarServiceBinder) this).manager;
                        int[] ids = {67, 68, 69, 70};
                        // one value per id, slot 4 holds the unit index
                        float[] cpu_GPU = new float[5];
                        for (int index = 0; index < 4; index++) {
                            cpu_GPU[index] = -1.0F;
                        }
                        for (int index = 0; index < 4; index++) {
                            ArrayList<CarConfigEntity> configs = manager.configs;
                            if (configs != null) {
                                for (CarConfigEntity entity : configs) {
                                    if (entity.id == ids[index] && entity.status == 1) {
                                        cpu_GPU[index] = manager.getValue(entity);
                                        if (!manager.getUnit(entity).equals("KM") && !manager.getUnit(entity).equals("psi")) {
                                            if (!manager.getUnit(entity).equals("MI") && !manager.getUnit(entity).equals("kpa")) {
                                                if (manager.getUnit(entity).equals("bar")) {
                                                    cpu_GPU[4] = 2.0F;
                                                }
                                            } else {
                                                cpu_GPU[4] = 1.0F;
                                            }
                                        } else {
                                            cpu_GPU[4] = 0.0F;
                                        }
                                        if (manager.getUnit(entity).equals("\u2103")) {
                                            cpu_GPU[4] = 0.0F;
                                            continue;
                                        }
                                        if (manager.getUnit(entity).equals("\u2109")) {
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
                        int engine_status = (int) ((CarServiceBinder) this).manager.getValues(71)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(engine_status);
                        return true;
                    case 39:
                        parcel.enforceInterface(str3);
                        int sterom = (int) ((CarServiceBinder) this).manager.getValues(72)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(sterom);
                        return true;
                    case 40:
                        parcel.enforceInterface(str3);
                        int mux = (int) ((CarServiceBinder) this).manager.getValues(73)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(mux);
                        return true;
                    case 41:
                        parcel.enforceInterface(str3);
                        int setting = (int) ((CarServiceBinder) this).manager.getValues(74)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(setting);
                        return true;
                    case 42:
                        parcel.enforceInterface(str3);
                        int language = (int) ((CarServiceBinder) this).manager.getValues(75)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(language);
                        return true;
                    case 43:
                        parcel.enforceInterface(str3);
                        int[] gears = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(76));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(gears);
                        return true;
                    case 44:
                        parcel.enforceInterface(str3);
                        int runOrder = (int) ((CarServiceBinder) this).manager.getValues(77)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(runOrder);
                        return true;
                    case 45:
                        parcel.enforceInterface(str3);
                        int canbus = (int) ((CarServiceBinder) this).manager.getValues(78)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(canbus);
                        return true;
                    case 46:
                        parcel.enforceInterface(str3);
                        ((CarServiceBinder) this).manager.setEnabled(false);
                        parcel2.writeNoException();
                        return true;
                    case 47:
                        parcel.enforceInterface(str3);
                        ((CarServiceBinder) this).manager.setEnabled(true);
                        parcel2.writeNoException();
                        return true;
                    case 48:
                        parcel.enforceInterface(str3);
                        int[] environment_protection = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(79));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(environment_protection);
                        return true;
                    case 49:
                        parcel.enforceInterface(str3);
                        int[] stl = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(80));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(stl);
                        return true;
                    case 50:
                        parcel.enforceInterface(str3);
                        int[] lkr = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(81));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(lkr);
                        return true;
                    case 51:
                        parcel.enforceInterface(str3);
                        int[] t_revolutionSpeed = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(82));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(t_revolutionSpeed);
                        return true;
                    case 52:
                        parcel.enforceInterface(str3);
                        int[] enviromentTemp = ArrayUtil.toIntArray(((CarServiceBinder) this).manager.getValues(83));
                        parcel2.writeNoException();
                        parcel2.writeIntArray(enviromentTemp);
                        return true;
                    case 53:
                        parcel.enforceInterface(str3);
                        float[] driverPressure = ((CarServiceBinder) this).manager.getValues(84);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(driverPressure);
                        return true;
                    case 54:
                        parcel.enforceInterface(str3);
                        float[] copilotPressure = ((CarServiceBinder) this).manager.getValues(85);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(copilotPressure);
                        return true;
                    case 55:
                        parcel.enforceInterface(str3);
                        float[] left_behindPressure = ((CarServiceBinder) this).manager.getValues(86);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(left_behindPressure);
                        return true;
                    case 56:
                        parcel.enforceInterface(str3);
                        float[] right_behindPressure = ((CarServiceBinder) this).manager.getValues(87);
                        parcel2.writeNoException();
                        parcel2.writeFloatArray(right_behindPressure);
                        return true;
                    case 57:
                        parcel.enforceInterface(str3);
                        int spareTirePressure = (int) ((CarServiceBinder) this).manager.getValues(88)[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(spareTirePressure);
                        return true;
                    case 58: {
                        parcel.enforceInterface(str3);
                        float[] values = ((CarServiceBinder) this).manager.getValues("Radar");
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
                        CarServiceBinder binder = (CarServiceBinder) this;
                        binder.manager.setEnabled(true);
                        int curID = (int) binder.manager.getValues("Track")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(curID);
                        return true;
                    }
                    case 60:
                        parcel.enforceInterface(str3);
                        int status = (int) ((CarServiceBinder) this).manager.getValues("Turn")[0];
                        parcel2.writeNoException();
                        parcel2.writeInt(status);
                        return true;
                    case 61:
                        parcel.enforceInterface(str3);
                        float milage = (int) ((CarServiceBinder) this).manager.getValues(89)[0];
                        parcel2.writeNoException();
                        parcel2.writeFloat(milage);
                        return true;
                    case 62: {
                        parcel.enforceInterface(str3);
                        Bundle bundle;
                        if (parcel.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(parcel);
                        } else {
                            bundle = null;
                        }
                        CarServiceBinder binder = (CarServiceBinder) this;
                        Log.e("LS123", StringHelper.builder("extendedInterface: ").append(binder.manager != null).toString());
                        try {
                            int data0 = (byte) bundle.getInt("data0", 0) & 0xff;
                            int data1 = (byte) bundle.getInt("data1", 0) & 0xff;
                            Log.e("LS123", "extendedInterface: " + data0);
                            if (binder.manager != null) {
                                binder.manager.sendCommand(data0, data1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parcel2.writeNoException();
                        parcel2.writeInt(0);
                        return true;
                    }
                    case 63:
                        parcel.enforceInterface(str3);
                        CarServiceCallback.Stub.asInterface(parcel.readStrongBinder());
                        parcel.readInt();
                        parcel2.writeNoException();
                        return true;
                    case 64:
                        parcel.enforceInterface(str3);
                        parcel2.writeNoException();
                        return true;
                    case IBinder.INTERFACE_TRANSACTION:
                        str2 = str3;
                        break;
                    default:
                        return super.onTransact(i, parcel, parcel2, i2);
                }
                str = str2;
                parcel2.writeString(str);
                return true;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }
    }
}

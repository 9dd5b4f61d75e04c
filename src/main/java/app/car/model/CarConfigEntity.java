package app.car.model;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds one car setting's send and receive parameters. Every field is public and can be written
 * directly, so the getters add no checks.
 */
public class CarConfigEntity {

    public String activity;
    public String bundleKey;
    public int[] sendType;

    public int getLowerLimit() {
        return lowerLimit;
    }

    /**
     * -1 means no lower limit is set. upperLimit, features, lastPosition, unitMatchValue,
     * dataMatchValue and unitIndex use the same convention.
     */
    public int lowerLimit = -1;


    public String getUnit() {
        return unit;
    }

    public String unit = "" ;

    public int getUnitState() {
        return unitState;
    }

    public int unitState = 0 ;

    public int getUpperLimit() {
        return upperLimit;
    }

    public int upperLimit = -1;

    public int[] getEntryValues() {
        return  entryValues;
    }


    public int[] getValues() {
        return values;
    }



    public int[] entryValues;
    public int[] values;




    public int getFeatures() {
        return features;
    }

    public int features = -1;

    public int dataType_Receive = 0;

    /**
     * Starts at 1025 + 256 = 1281.
     */
    public int dataType_What = 1025 + 256;

    public HashMap<Integer,int[]> dataBits = new HashMap<>();

    public CarConfigEntity() {
    }



    @Override
    public String toString() {
        // Only dataType_Receive, features, dataType_What and values come from live fields. The two
        // send entries always print 0 and "null".
        return "CarConfigEntity{" +
                "dataType_Receive=" + dataType_Receive +
                ", sendData_receive_position=" + 0 +
                ", sendDataType_receive_bit=" + Arrays.toString((int[]) null) +
                ", features=" + features +
                ", dataType_What=" + dataType_What +
                ", values=" + Arrays.toString(values) +
                '}';
    }


    public int[] keyUpType;
    public double start = 0.f;

    public int[] receiveIndexes;
    public int[] sendMasks;

    public int lastPosition = -1;

    public int visibility = 1;


    public int limit = 0, unitMatchIndex = 0;
    public int dataType_Send;
    public int[] sendBits2;
    public int[] sendValues2;


    public double step = 0.f;

    public int convert = 0;

    public int commandId;

    public int unitMatchValue = -1;
    public int dataMatchValue = -1;
    public String[] calculations;
    public String[] bundleStringValues;
    public String[] stateValues;
    public String[] aliases;




    public int unitIndex = -1;

    public int configuredVisibility  = 1;

    public int retries  = 0;
    public boolean  enabled    = false;
    public boolean  active = true;

    public double[] starts;
    public int[] unitValues;
    public double[] steps;
    public int[] models;
    public int[] converts;
    public String[] bundleIntKeys;
    public int[] dataIndexes;
    public int[] unitBits;
    public String[] units;
    public int[] sendIndexes;
    public int[] vehicles;
    public int[] voiceControlIds;

    /** The key-down frame (keyUpType the key-up one); sendData is sent instead of both. */
    public int[] keyDownType;
    public int[] sendData;
    /** The package to open; activity is the activity in it. */
    public String packageName;
    /** Bundle_int_value. */
    public int[] bundleIntValues;
    /** 0 sends the key frames, 1 opens the activity (datatype). */
    public int actionType;
    /** The data byte (DataN = 0x..) that must equal dataMatchValue. */
    public int dataMatchIndex;
    /** Supplier and Ohter filters; startFlag -1 leaves the start filter off. */
    public int[] suppliers;
    public String[] others;
    public int startFlag = -1;
}

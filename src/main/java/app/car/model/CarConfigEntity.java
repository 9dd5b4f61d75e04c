package app.car.model;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds one car setting's send and receive parameters. Every field is public and can be written
 * directly, so the getters add no checks.
 */
public class CarConfigEntity {

    public String sendType;
    public String label;
    public int[] sendData;

    public int getReceivePosition() {
        return receivePosition;
    }

    /**
     * -1 means no receive position is set. sendPosition, features, lastPosition, lastIndex,
     * selectedIndex and position use the same convention.
     */
    public int receivePosition = -1;


    public String getMessage() {
        return message;
    }

    public String message = "" ;

    public int getVersion() {
        return version;
    }

    public int version = 0 ;

    public int getSendPosition() {
        return sendPosition;
    }

    public int sendPosition = -1;

    public int[] getSendValues() {
        return  sendValues;
    }


    public int[] getValues() {
        return values;
    }



    public int[] sendValues;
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

    public int status;

    public HashMap<Integer,int[]> bufferMap = new HashMap<>();

    public CarConfigEntity() {
        new HashMap<>();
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


    public int[] sendBits;
    public double ratio = 0.f;

    public int[] receiveIndexes;
    public int[] sendMasks;

    public int lastPosition = -1;

    public int multiplier = 1;


    public int limit = 0, count = 0;
    public int dataType_Send;
    public int[] sendBits2;
    public int[] sendValues2;


    public double scale = 0.f;

    public int level = 0;

    public int groupIndex;

    public int lastIndex = -1;
    public int selectedIndex = -1;
    public String[] titles;
    public String[] names;
    public String[] tags;
    public String[] aliases;




    public int position = -1;

    public int step  = 1;

    public int retries  = 0;
    public boolean  enabled    = false;
    public boolean  active = true;

    public double[] weights;
    public int[] flags;
    public double[] offsets;
    public int[] indexes;
    public int[] codes;
    public String[] labels;
    public int[] dataBuffer;
    public int[] extraBits;
    public String[] keys;
    public int[] sendIndexes;
    public int[] counters;
    public int[] valueMask;

    /** KeyDownType, KeyUpType is sendBits; SendData. */
    public int[] receiveBits;
    public int[] receiveData;
    /** The package to open; sendType is its activity. */
    public String receiveType;
    /** Bundle_int_value. */
    public int[] positions;
    /** 0 sends the key frames, 1 opens the activity (datatype). */
    public int actionType;
    /** The data byte (DataN = 0x..) that must equal selectedIndex. */
    public int mode;
    /** Supplier and Ohter filters; startFlag -1 leaves the start filter off. */
    public int[] selections;
    public String[] labelFilters;
    public int startFlag = -1;
}

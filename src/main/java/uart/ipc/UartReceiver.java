/*
 * Provides the callback end of the Binder link: UartReceiverStub registers itself under its
 * descriptor and decodes incoming transactions. Code 1 carries a byte array, which is formatted as
 * upper-case hex pairs and logged. Code 2 carries an int flag and, when the flag is nonzero, a
 * Bundle. The interface query returns the descriptor, and other codes fall through to Binder's
 * default handling.
 */
package uart.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public interface UartReceiver extends IInterface  {

    public static abstract class UartReceiverStub extends Binder implements UartReceiver {

        public UartReceiverStub() {
            // attachInterface makes queryLocalInterface with this descriptor return this object
            // within the same process, so local callers skip parceling.
            attachInterface(this, "com.tw.uart.IUartReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface throws when the caller's token differs, so no payload is
                    // read for a mismatched interface.
                    data.enforceInterface("com.tw.uart.IUartReceiver");
                    byte[] bytes = data.createByteArray();
                    StringBuilder builder = new StringBuilder();
                    String stmp = "";
                    for (byte a : bytes){
                        // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff".
                        // A single digit is padded: 10 gives "a", then "0a".
                        stmp = Integer.toHexString(a & 0xFF);
                        if (stmp.length() == 1) {
                            stmp = "0"+stmp;
                        }
                        builder.append(stmp).append(" ");
                    }
                    String str = builder.toString();
                    // For bytes {10, -1} the builder holds "0a ff ", which is logged as "0A FF".
                    Log.d("LS123", "onUartDataUpdate:  " + str.toUpperCase().trim());
                    // Writing the no-exception status lets a synchronous caller's readException
                    // return normally.
                    reply.writeNoException();
                    return true;
                }

                case 2:
                    data.enforceInterface("com.tw.uart.IUartReceiver");
                    // A zero int marks a null Bundle; any other value means a Bundle follows in
                    // the parcel.
                    int hasBundle = data.readInt();
                    Bundle bundle = null;
                    if (hasBundle != 0)
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    reply.writeNoException();
                    return true;

                // Descriptor queries carry no token, so this case answers without
                // enforceInterface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.tw.uart.IUartReceiver");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

}

/*
 * Defines a Binder client contract for a remote controller: callers register or remove a
 * UartReceiver callback, send an int command with a string, or send raw bytes.
 * UartControllerStub.asInterface turns an IBinder into a UartController, using the in-process
 * object when one is registered locally and otherwise wrapping the binder in Proxy. Each Proxy
 * method writes the interface descriptor and its arguments into a pooled Parcel, calls transact
 * with a fixed code (2 set, 1 remove, 3 command, 5 data), rethrows any remote exception from the
 * reply, and recycles both parcels. Only setReceiver declares RemoteException; the other methods
 * rethrow it unchecked through sneakyThrow.
 */
package uart.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UartController extends IInterface {
    public void setReceiver(UartReceiver callback) throws RemoteException;
    public void removeReceiver(UartReceiver callback);

    public int sendCommand(int cmd, String name);
    public void sendData(byte[] send);

    public static abstract class UartControllerStub extends Binder implements UartController {
        /**
         * A null binder gives null, and a local object is returned directly only if it implements
         * UartController. Anything else is wrapped, so every call on it becomes a Binder
         * transaction.
         */
        public static UartController asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iface = obj.queryLocalInterface("com.tw.uart.IUartController");
            if (iface != null && iface instanceof UartController)
                return (UartController) iface;
            return new Proxy(obj);
        }

        public static class Proxy implements UartController {
            /**
             * The binder every call transacts on; asBinder hands it back, so the proxy can be
             * passed on as the same remote object.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setReceiver(UartReceiver callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor goes first so the receiving side can check which interface
                    // the parcel was written for.
                    _data.writeInterfaceToken("com.tw.uart.IUartController");
                    // A null callback is sent as a null binder instead of failing on this side.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // The codes used here (1, 2, 3, 5) must match the remote side's numbering.
                    // Flags 0 makes the call synchronous, so the reply is filled before
                    // readException runs.
                    remote.transact(2, _data, _reply, 0);
                    // If the remote side wrote an exception into the reply, readException rethrows
                    // it here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeReceiver(UartReceiver callback) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.tw.uart.IUartController");
                        _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                        // Code 1 uses the same parcel layout as setReceiver: the token, then the
                        // callback binder.
                        remote.transact(1, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    // removeReceiver does not declare RemoteException, so the checked exception
                    // reaches the caller unchanged rather than wrapped.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int sendCommand(int cmd, String name) {
                try {
                    int _result;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.tw.uart.IUartController");
                        // The remote side must read the int and the string in this same order.
                        _data.writeInt(cmd);
                        _data.writeString(name);
                        remote.transact(3, _data, _reply, 0);
                        _reply.readException();
                        // The int result is read only after readException, because the reply
                        // starts with the exception status.
                        _result = _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void sendData(byte[] send) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.tw.uart.IUartController");
                        // writeByteArray encodes a null array as length -1, so null is sent rather
                        // than rejected here.
                        _data.writeByteArray(send);
                        remote.transact(5, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception from a method that does not declare it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased, so the original exception is thrown as is. The
                // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
                throw (T) thrown;
            }

        }
    }
}

package com.tw.uart;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import uart.ipc.UartController;
import uart.ipc.UartReceiver;

/**
 * Stand-in for the binder of another app's service, com.tw.uart/.UartService, that owns the serial
 * port. It answers the UartController transactions, prints what it is sent, and hands bytes read
 * from the port ({@link #receive}) to the registered receivers.
 */
public class UartServiceBinder extends UartController.UartControllerStub {
    static final String DESCRIPTOR = "com.tw.uart.IUartController";

    final List<IBinder> receivers = new ArrayList<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                register(data.readStrongBinder(), false);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                register(data.readStrongBinder(), true);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(sendCommand(data.readInt(), data.readString()));
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                sendData(data.createByteArray());
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public void setReceiver(UartReceiver callback) {
        register(callback.asBinder(), true);
    }

    @Override
    public void removeReceiver(UartReceiver callback) {
        register(callback.asBinder(), false);
    }

    void register(IBinder receiver, boolean add) {
        if (add) {
            receivers.add(receiver);
        } else {
            receivers.remove(receiver);
        }
        System.out.println(add ? "UART setReceiver" : "UART removeReceiver");
    }

    @Override
    public int sendCommand(int baud, String port) {
        System.out.println("UART open " + port + " at " + baud);
        return 0;
    }

    @Override
    public void sendData(byte[] send) {
        StringBuilder hex = new StringBuilder("UART packet");
        for (byte b : send) {
            hex.append(String.format(" %02X", b & 0xff));
        }
        System.out.println(hex.toString());
    }

    /** Bytes read from the serial port, handed to each receiver (transaction 1). */
    public void receive(byte[] bytes) throws RemoteException {
        for (IBinder receiver : new ArrayList<>(receivers)) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.tw.uart.IUartReceiver");
                data.writeByteArray(bytes);
                receiver.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}

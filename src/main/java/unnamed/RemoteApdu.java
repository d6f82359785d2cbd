/*
 * Binder interface with four calls. transmitApdu sends a string and an int and gets a string back,
 * reset takes nothing, setTimeout takes an int, and setCallback hands over an InitCallback. Stub
 * is the receiving side: onTransact checks the token, reads the arguments in the order the Proxy
 * wrote them and calls the matching method. asInterface returns the in-process object or a Proxy
 * that packs each call into parcels and blocks for the reply. Codes are 1 transmitApdu, 2
 * setTimeout, 3 reset and 4 setCallback, and both sides must agree on them.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteApdu extends IInterface {

    String transmitApdu(String s, int i)
            throws RemoteException;

    void reset()
            throws RemoteException;

    void setTimeout(int i)
            throws RemoteException;

    void setCallback(InitCallback initcallback)
            throws RemoteException;

    static abstract class Stub extends Binder implements RemoteApdu {

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process returns it
            // without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteApdu asInterface(IBinder ibinder) {
            if (ibinder == null)
                return null;
            // Non-null only for a binder attached under this descriptor in this process; any other
            // binder is wrapped in a Proxy.
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof RemoteApdu))
                return (RemoteApdu) iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException {
            switch (i) {
                case INTERFACE_TRANSACTION:
                    parcel1.writeString(DESCRIPTOR);
                    return true;

                case 1:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the Proxy's write order, string then int; the result
                    // follows the no-exception header because the Proxy calls readException before
                    // readString.
                    String s = transmitApdu(parcel.readString(), parcel.readInt());
                    parcel1.writeNoException();
                    parcel1.writeString(s);
                    return true;

                // The order of cases does not matter; dispatch goes by code value, and 3 is reset.
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    reset();
                    parcel1.writeNoException();
                    return true;

                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    setTimeout(parcel.readInt());
                    parcel1.writeNoException();
                    return true;

                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    // A null callback arrives as a null binder, and InitCallback.Stub.asInterface
                    // returns null for it, so setCallback may receive null.
                    setCallback(InitCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(i, parcel, parcel1, j);
        }

        private static final String DESCRIPTOR = "com.unionpay.mobile.tsm.connect.IRemoteApdu";
        /**
         * Must match the literal codes used in onTransact and the Proxy.
         */
        static final int TRANSACTION_transmitApdu = 1;
        static final int TRANSACTION_setTimeout = 2;
        static final int TRANSACTION_reset = 3;
        static final int TRANSACTION_setCallback = 4;

        private static class Proxy implements RemoteApdu {

            public String transmitApdu(String s, int i)
                    throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    parcel.writeInt(i);
                    // Flags 0 makes the call block until the other side has written its reply.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    // The string is read before finally runs, so recycling the parcels afterwards
                    // does not lose the result.
                    return parcel1.readString();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void reset()
                    throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void setTimeout(int i)
                    throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(i);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void setCallback(InitCallback initcallback)
                    throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    IBinder ibinder;
                    // A Stub's asBinder is the object itself and a Proxy's is the binder it wraps,
                    // so the receiver can call back either way; null is sent as a null binder.
                    if (initcallback != null)
                        ibinder = initcallback.asBinder();
                    else
                        ibinder = null;
                    parcel.writeStrongBinder(ibinder);
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }


            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Binder of the remote Stub; every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }


    }

}

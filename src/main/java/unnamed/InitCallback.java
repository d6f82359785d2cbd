/*
 * Binder interface with two no-argument, no-result callbacks. The nested Stub is the receiving
 * side: an implementation extends it, and onTransact checks the interface token and then maps code
 * 1 to onInitSucceeded and code 2 to onInitFailed. asInterface gives callers either the local
 * object, when the binder was attached under the same descriptor in this process, or a Proxy that
 * sends the matching code and rethrows any exception the other side wrote into the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InitCallback extends IInterface {

    void onInitSucceeded() throws RemoteException;

    void onInitFailed() throws RemoteException;

    static abstract class Stub extends Binder implements InitCallback {

        private static final String DESCRIPTOR = "com.unionpay.mobile.tsm.connect.IInitCallback";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static InitCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // Only a binder in this process attached under the same descriptor answers here;
                // for any other binder a Proxy is built for cross-process calls.
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iinterface != null && iinterface instanceof InitCallback) {
                    return (InitCallback) iinterface;
                } else {
                    return new Proxy(binder);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parceldata, Parcel parcelreply, int flags)
                throws RemoteException {
            switch (code) {
                // The system descriptor query is answered with DESCRIPTOR so the caller can
                // confirm which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    parcelreply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Throws if the caller wrote a different interface token from the one the
                    // Proxy writes with writeInterfaceToken.
                    parceldata.enforceInterface(DESCRIPTOR);
                    onInitSucceeded();
                    // Marks the reply as successful so readException in the Proxy returns
                    // normally.
                    parcelreply.writeNoException();
                    return true;
                case 2:
                    parceldata.enforceInterface(DESCRIPTOR);
                    onInitFailed();
                    parcelreply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, parceldata, parcelreply, flags);
            }
        }

        /**
         * These values must stay equal to the literal codes in onTransact and in the Proxy, or
         * calls reach the wrong method.
         */
        static final int TRANSACTION_onInitSucceeded = 1;
        static final int TRANSACTION_onInitFailed = 2;

        private static class Proxy implements InitCallback {

            public void onInitSucceeded() throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call whose reply carries only the
                    // exception status.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    // Both parcels come from the shared pool and are returned in finally, even
                    // when transact or readException throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
                return;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onInitFailed() throws RemoteException {
                android.os.Parcel parcel = Parcel.obtain();
                android.os.Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return;
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }

    }

}

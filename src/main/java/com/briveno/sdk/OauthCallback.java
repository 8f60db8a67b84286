/*
 * The Java that the aidl tool makes from src/main/aidl/com/briveno/sdk/OauthCallback.aidl, written
 * out by hand because this build has no aidl compiler. Keep the two in step.
 */
package com.briveno.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OauthCallback extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements OauthCallback {
        /**
         * Both sides must use this exact string: Proxy writes it as the interface token, and
         * onTransact enforces it before reading any argument.
         */
        private static final String DESCRIPTOR = "com.briveno.sdk.OauthCallback";

        /**
         * The one method maps to the first call code. Client and service must agree on this
         * number.
         */
        static final int TRANSACTION_onOauthCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an OauthCallback interface, generating a proxy if needed.
         */
        public static OauthCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the object itself, so calls are direct with no
            // parcels. Across processes a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OauthCallback) {
                return (OauthCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This code is the system's query for the descriptor, answered without running any
                // method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onOauthCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strings are read in the order Proxy writes them: access token, user id,
                    // then expires-in.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.onOauthCallback(_arg0, _arg1, _arg2);
                    // Marks success in the reply, so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements OauthCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onOauthCallback(String accessToken, String userId, String expiresIn)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token comes first, because enforceInterface on the receiving side checks
                    // it before the three strings are read.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accessToken);
                    _data.writeString(userId);
                    _data.writeString(expiresIn);
                    // Flags 0 make this a two-way call: the caller waits until the remote method
                    // has finished.
                    mRemote.transact(Stub.TRANSACTION_onOauthCallback, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onOauthCallback(String accessToken, String userId, String expiresIn) throws RemoteException;
}

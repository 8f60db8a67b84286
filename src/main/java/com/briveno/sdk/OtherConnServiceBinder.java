/*
 * The Java that the aidl tool makes from src/main/aidl/com/briveno/sdk/OtherConnServiceBinder.aidl,
 * written out by hand because this build has no aidl compiler. Keep the two in step.
 */
package com.briveno.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OtherConnServiceBinder extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements OtherConnServiceBinder {
        /**
         * Proxy writes this token on every call, and onTransact checks it before reading
         * arguments.
         */
        private static final String DESCRIPTOR = "com.briveno.sdk.OtherConnServiceBinder";

        /**
         * Codes follow the method order, oauth then getUserId. Adding or reordering methods
         * changes which method a remote caller reaches.
         */
        static final int TRANSACTION_oauth = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getUserId = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Makes queryLocalInterface return this object to callers in the same process,
            // skipping parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an OtherConnServiceBinder interface, generating a proxy if
         * needed.
         */
        public static OtherConnServiceBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OtherConnServiceBinder) {
                return (OtherConnServiceBinder) iin;
            }
            // A binder from another process is wrapped, so each call becomes a transact on it.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_oauth: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The callback arrives as a binder. asInterface turns it into the local object
                    // if the caller shares this process, otherwise into an OauthCallback Proxy
                    // that carries onOauthCallback back across. A null binder becomes null.
                    OauthCallback _arg1 = OauthCallback.Stub.asInterface(data.readStrongBinder());
                    this.oauth(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The method runs before anything is written. The no-exception marker then
                    // precedes the string, matching Proxy's readException then readString.
                    String _result = this.getUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements OtherConnServiceBinder {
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
            public void oauth(String clientId, OauthCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into a null callback.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The reply carries only the exception status, because oauth returns nothing.
                    // Any token reaches the caller through the callback's onOauthCallback.
                    mRemote.transact(Stub.TRANSACTION_oauth, _data, _reply, 0);
                    // Rethrows an exception the service wrote; otherwise the call has completed.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, because getUserId takes no arguments.
                    mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    // The string is read after the status check, in the order onTransact writes
                    // them.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The result was copied out before the parcels were recycled, so returning it
                // after finally is valid.
                return _result;
            }
        }
    }

    /**
     * The callback is passed as a binder, so the service can call back into the caller's process.
     */
    public void oauth(String clientId, OauthCallback callback) throws RemoteException;

    /**
     * A synchronous call whose string comes back in the reply parcel.
     */
    public String getUserId() throws RemoteException;
}

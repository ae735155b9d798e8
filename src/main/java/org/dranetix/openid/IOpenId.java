/*
 * Declares a Binder interface that fetches an identifier string from a remote service, with a
 * client-side proxy that marshals the call. asInterface returns the local implementation when the
 * binder is in the same process and implements this interface, and otherwise wraps the binder in
 * Proxy2.
 */
package org.dranetix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {

    public abstract static class Stub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The descriptor must match the one the service registers, since
                // queryLocalInterface and the interface token both rely on it.
                IInterface inter = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                if (inter == null || inter instanceof IOpenId == false) {
                    return new Proxy2(binder);
                }
                return (IOpenId) inter;
            }
        }

        public static class Proxy2 implements IOpenId {
            public IBinder remote;

            public Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String pkg, String name, String feature) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(pkg);
                    data.writeString(name);
                    data.writeString(feature);
                    // Transaction code 1 with flags 0 is a blocking two-way call; readException
                    // rethrows any exception the service wrote before the string is read.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Defines the callback through which an upload service pushes events back to a client: task
 * changes that carry an OrderPhotoUploadTaskInfo, and result events made of two strings. The
 * receiving side subclasses Stub, whose onTransact decodes incoming Binder transactions and calls
 * the matching method. Proxy wraps a remote IBinder and encodes each call into a Parcel, and
 * asInterface chooses between a local object and a Proxy. Both sides must agree on DESCRIPTOR, the
 * transaction codes and the write order of arguments, and _Parcel supplies the null-marker
 * encoding used for the task object.
 */
package com.calneno.order.photo.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;

public interface IOnUploadTaskEventListener extends IInterface
{
    /**
     * The default implementation of {@link IOnUploadTaskEventListener} that does nothing.
     */
    public static class Default implements IOnUploadTaskEventListener {
        /**
         * Every method does nothing and asBinder returns null, so writing a Default instance as a
         * strong interface sends a null binder.
         */
        @Override public void onTaskChanged(OrderPhotoUploadTaskInfo info) throws RemoteException {}
        @Override public void onResult(String eventName, String properties) throws RemoteException {}
        @Override public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IOnUploadTaskEventListener {
        /**
         * Codes 1 and 2 equal FIRST_CALL_TRANSACTION and the code after it, so both fall in the
         * range where onTransact checks the token. Proxy and onTransact must use the same numbers,
         * or a call lands in the other case and misreads its arguments.
         */
        public static final int TRANSACTION_onTaskChanged = 1;
        public static final int TRANSACTION_onResult = 2;

        /**
         * Each call blocks until the remote onTransact returns, because transact is called with
         * flags 0 rather than a one-way flag. Both pooled Parcels are recycled in finally even
         * when transact or readException throws.
         */
        public static class Proxy implements IOnUploadTaskEventListener {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onTaskChanged(OrderPhotoUploadTaskInfo info) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes int 1 followed by the object's fields, or only int 0 for a null info;
                    // readTypedObject in onTransact turns the 0 back into null.
                    _Parcel.writeTypedObject(data, info,0);
                    this.mRemote.transact(TRANSACTION_onTaskChanged, data, reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply; on
                    // success it consumes the header that writeNoException wrote.
                    reply.readException();
                }finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void onResult(String eventName, String properties) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // The strings are written in this order and onTransact reads them back in the
                    // same order. Swapping only one side swaps the event name and the properties.
                    data.writeString(eventName);
                    data.writeString(properties);
                    this.mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }
        }


        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // hands it straight back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.calneno.order.photo.aidl.IOnUploadTaskEventListener interface,
         * generating a proxy if needed.
         */
        public static IOnUploadTaskEventListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only when obj is a Binder in this process that attached DESCRIPTOR, and
            // calls then skip parceling. Otherwise a new Proxy is built on each call, so two calls
            // for the same remote binder return distinct Proxy objects that wrap the same obj.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IOnUploadTaskEventListener))) {
                return ((IOnUploadTaskEventListener)iin);
            }
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Every call transaction carries the interface token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query. This code lies outside the call range,
                // so no token is checked first.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTaskChanged: {
                    OrderPhotoUploadTaskInfo _arg0;
                    // Reads the marker int written by writeTypedObject; a 0 yields null without
                    // calling CREATOR.
                    _arg0 = (OrderPhotoUploadTaskInfo) _Parcel.readTypedObject(data, OrderPhotoUploadTaskInfo.CREATOR);
                    this.onTaskChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    String _arg1;
                    String _arg2;
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    this.onResult(_arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

    }
    void onTaskChanged(OrderPhotoUploadTaskInfo info) throws RemoteException;

    void onResult(String eventName, String properties) throws RemoteException;


    public static final java.lang.String DESCRIPTOR = "com.calneno.order.photo.aidl.IOnUploadTaskEventListener";

    class _Parcel {
        public static <T> T readTypedObjectInner(Parcel parcel, Parcelable.Creator<T> creator ) {
            // Any non-zero marker means an object follows. Example: a null value writes 0 and the
            // reader returns null; a present value writes 1 and then its writeToParcel output,
            // which createFromParcel reads back.
            if (0 != parcel.readInt()) {
                return creator.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }

        public static <T extends Parcelable> void writeTypedObjectInner(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            }
            else {
                parcel.writeInt(0);
            }
        }

        /**
         * The Creator is a raw type, so callers must cast the Object result, as onTransact does.
         */
        public static Object readTypedObject(Parcel in, Parcelable.Creator creator) {
            return readTypedObjectInner(in,creator);
        }

        public static  void writeTypedObject(Parcel out, Parcelable parcelable, int parcelableFlags) {
            writeTypedObjectInner(out, parcelable ,parcelableFlags);
        }
    }

}

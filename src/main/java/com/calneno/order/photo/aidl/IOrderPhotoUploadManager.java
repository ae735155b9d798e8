/*
 * Defines the Binder interface through which a client drives a photo upload service: it queries
 * tasks by order, category, action or label, adds, updates, stops and cancels single tasks,
 * starts, stops or cancels all of them, and registers IOnUploadTaskEventListener callbacks.
 * Stub.asInterface gives a client the service object itself when it lives in the same process, or
 * else a Proxy that marshals each call into a Parcel, sends it with a transaction code and decodes
 * the reply. On the service side a Stub subclass receives those transactions in onTransact, reads
 * arguments in the order the Proxy wrote them, calls the matching method and writes an exception
 * header followed by the result. Lists travel as a count plus per-element null markers, and
 * booleans as int 1 or 0.
 */
package com.calneno.order.photo.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;

import java.util.List;

public interface IOrderPhotoUploadManager extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IOrderPhotoUploadManager
    {
        /**
         * Codes 1 to 14 start at FIRST_CALL_TRANSACTION and count upward, so each one passes the
         * token check in onTransact. Proxy and onTransact must agree on every number; renumbering
         * only one side sends a call into another method's case, which then misreads the
         * arguments.
         */
        public static final int TRANSACTION_getAllTasks = 1;
        public static final int TRANSACTION_getTasksByOrderId = 2;
        public static final int TRANSACTION_getTasksByCategoryId = 3;
        public static final int TRANSACTION_queryTasksByActionId = 4;
        public static final int TRANSACTION_queryTasksByFilter = 5;
        public static final int TRANSACTION_preAddTask = 6;
        public static final int TRANSACTION_updateTask = 7;
        public static final int TRANSACTION_stopTask = 8;
        public static final int TRANSACTION_cancelTask = 9;
        public static final int TRANSACTION_startAll = 10;
        public static final int TRANSACTION_stopAll = 11;
        public static final int TRANSACTION_cancelAllTasks = 12;
        public static final int TRANSACTION_registerListener = 13;
        public static final int TRANSACTION_unregisterListener = 14;

        /**
         * Every method follows the same sequence: obtain two pooled Parcels, write the interface
         * token and then the arguments, transact synchronously with flags 0, let readException
         * rethrow any failure reported by the service, decode the result, and recycle both Parcels
         * in finally so they return to the pool even when transact throws.
         */
        public static class Proxy implements IOrderPhotoUploadManager {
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
            public List<OrderPhotoUploadTaskInfo> getAllTasks() throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                List<OrderPhotoUploadTaskInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the service answers with a typed list.
                    this.mRemote.transact(TRANSACTION_getAllTasks, data, reply, 0);
                    reply.readException();
                    // Reads a count, giving a null list for -1; then, for each element, reads a
                    // marker int and, when it is non-zero, builds the object through CREATOR. This
                    // matches writeTypedList in onTransact. Example: a reply for two tasks with a
                    // null second entry reads 2, then 1 and the first task's fields, then 0,
                    // giving a list of size 2 whose second entry is null. A count of 0 gives an
                    // empty list.
                    _result = reply.createTypedArrayList(OrderPhotoUploadTaskInfo.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public List<OrderPhotoUploadTaskInfo> queryTasksByFilter(String orderId, String categoryId, String actionId, String labelId) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                List<OrderPhotoUploadTaskInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order is orderId, categoryId, actionId, labelId. onTransact reads the four
                    // strings back by position, so reordering them here alone shifts every filter
                    // value.
                    data.writeString(orderId);
                    data.writeString(categoryId);
                    data.writeString(actionId);
                    data.writeString(labelId);
                    this.mRemote.transact(TRANSACTION_queryTasksByFilter, data, reply, 0);
                    reply.readException();
                    // An empty list means the service returned an empty list; null means it
                    // returned null.
                    _result = reply.createTypedArrayList(OrderPhotoUploadTaskInfo.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null info goes out as marker 0 and reaches updateTask on the service side
                    // as null.
                    _Parcel.writeTypedObject(data, info, 0);
                    this.mRemote.transact(TRANSACTION_updateTask, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true; onTransact always writes 1 or 0.
                    _result=(0!=reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public List<OrderPhotoUploadTaskInfo> getTasksByCategoryId(String orderId, String categoryId) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                List<OrderPhotoUploadTaskInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // orderId goes before categoryId, matching the read order in onTransact.
                    data.writeString(orderId);
                    data.writeString(categoryId);
                    this.mRemote.transact(TRANSACTION_getTasksByCategoryId, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(OrderPhotoUploadTaskInfo.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean startAll() throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_startAll, data, reply, 0);
                    reply.readException();
                    // startAll, stopAll and cancelAllTasks send only the token and decode the same
                    // 1-or-0 reply.
                    _result = (0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public List<OrderPhotoUploadTaskInfo> getTasksByOrderId(String orderId) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                List<OrderPhotoUploadTaskInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Parcel carries a null orderId as null, and onTransact's readString returns
                    // it as null.
                    data.writeString(orderId);
                    this.mRemote.transact(TRANSACTION_getTasksByOrderId, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(OrderPhotoUploadTaskInfo.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(data, info, 0);
                    this.mRemote.transact(TRANSACTION_stopTask, data, reply, 0);
                    reply.readException();
                    _result= (0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerListener(IOnUploadTaskEventListener listener) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder. A null listener, or one whose asBinder returns
                    // null as Default's does, is sent as a null binder. A listener that is a local
                    // Stub is sent as a Binder that the service can call back into this process.
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                    _result=(0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean preAddTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(data, info, 0);
                    this.mRemote.transact(TRANSACTION_preAddTask, data, reply, 0);
                    reply.readException();
                    _result=(0 != reply.readInt());
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(data, info, 0);
                    this.mRemote.transact(TRANSACTION_cancelTask, data, reply, 0);
                    reply.readException();
                    _result=(0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelAllTasks() throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_cancelAllTasks, data, reply, 0);
                    reply.readException();
                    _result=(0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterListener(IOnUploadTaskEventListener listener) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder that registerListener sent. On the service side
                    // asInterface builds a new Proxy for a remote binder on each call, so the
                    // listener objects delivered by register and unregister are distinct wrappers
                    // around the binder read from the Parcel.
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                    _result=(0 != reply.readInt());
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public boolean stopAll() throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_stopAll, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }

            @Override
            public List<OrderPhotoUploadTaskInfo> queryTasksByActionId(String orderId,
                    String categoryId, String actionId) throws RemoteException {
                android.os.Parcel data= android.os.Parcel.obtain();
                android.os.Parcel reply= android.os.Parcel.obtain();
                List<OrderPhotoUploadTaskInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order orderId, categoryId, actionId must match the reads in onTransact.
                    data.writeString(orderId);
                    data.writeString(categoryId);
                    data.writeString(actionId);
                    this.mRemote.transact(TRANSACTION_queryTasksByActionId, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(OrderPhotoUploadTaskInfo.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return _result;
            }
        }


        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this service object under DESCRIPTOR so that asInterface in the same
            // process returns it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.calneno.order.photo.aidl.IOrderPhotoUploadManager interface,
         * generating a proxy if needed.
         */
        public static IOrderPhotoUploadManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only for a Binder in this process that attached DESCRIPTOR. Otherwise each
            // call creates a new Proxy around obj.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IOrderPhotoUploadManager))) {
                return ((IOrderPhotoUploadManager)iin);
            }
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * Receives transactions that arrive through a Proxy. Callers in the same process get the
         * object itself from asInterface and call its methods directly, so those calls never pass
         * through here.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Every call transaction carries the interface token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This code lies outside the call range, so the descriptor is answered without
                    // checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAllTasks: {
                    List<OrderPhotoUploadTaskInfo> _result = this.getAllTasks();
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the tasks as a
                    // return value. writeNoException must come before the list because the Proxy
                    // reads the exception header first. A null result is written as count -1 and
                    // reaches the client as null.
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_getTasksByOrderId: {
                    String _arg0;

                    // The single string is read back in the same position the Proxy wrote it, and
                    // a null orderId arrives as null.
                    _arg0 = data.readString();
                    List<OrderPhotoUploadTaskInfo> _result = this.getTasksByOrderId(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_getTasksByCategoryId: {
                    String _arg0;
                    String _arg1;

                    // Reads orderId and then categoryId, matching the Proxy's write order.
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    List<OrderPhotoUploadTaskInfo> _result = this.getTasksByCategoryId(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_queryTasksByFilter: {
                    String _arg0 ; //orderId, categoryId, actionId, labelId
                    String _arg1 ;
                    String _arg2 ;
                    String _arg3 ;

                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    _arg3 = data.readString();

                    // The four values go to queryTasksByFilter in the same positions they were
                    // read from, so the Parcel order and the parameter order line up.
                    List<OrderPhotoUploadTaskInfo> _result = this.queryTasksByFilter(_arg0,_arg1,_arg2,_arg3);
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_queryTasksByActionId: {
                    String _arg0, _arg1, _arg2;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = data.readString();

                    // The three strings are passed in read order: orderId, categoryId, actionId.
                    List<OrderPhotoUploadTaskInfo> _result = this.queryTasksByActionId(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_preAddTask: {
                    OrderPhotoUploadTaskInfo _arg;
                    // preAddTask receives null when the caller sent a null info.
                    _arg = (OrderPhotoUploadTaskInfo) _Parcel.readTypedObject(data, OrderPhotoUploadTaskInfo.CREATOR);

                    boolean _result = this.preAddTask(_arg);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0; the Proxy reads it back as 0 != readInt().
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_updateTask: {
                    OrderPhotoUploadTaskInfo _arg;
                    // Reads the marker first; a 0 marker gives null without touching CREATOR.
                    _arg = (OrderPhotoUploadTaskInfo) _Parcel.readTypedObject(data, OrderPhotoUploadTaskInfo.CREATOR);

                    boolean _result = this.updateTask(_arg);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_stopTask: {
                    OrderPhotoUploadTaskInfo _arg;
                    // Decodes info in the same way as preAddTask and updateTask, so a null info
                    // from the client stays null.
                    _arg = (OrderPhotoUploadTaskInfo) _Parcel.readTypedObject(data, OrderPhotoUploadTaskInfo.CREATOR);

                    boolean _result = this.stopTask(_arg);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_cancelTask: {
                    OrderPhotoUploadTaskInfo _arg;
                    _arg = (OrderPhotoUploadTaskInfo) _Parcel.readTypedObject(data, OrderPhotoUploadTaskInfo.CREATOR);

                    boolean _result = this.cancelTask(_arg);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_startAll: {
                    // No arguments follow the token for startAll, stopAll and cancelAllTasks; each
                    // writes only the exception header and the 1-or-0 result.
                    boolean _result = this.startAll();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_stopAll: {
                    boolean _result = this.stopAll();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_cancelAllTasks: {
                    boolean _result = this.cancelAllTasks();
                    reply.writeNoException();
                    reply.writeInt( (_result) ? 1: 0);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    IOnUploadTaskEventListener _arg;
                    // A binder from this process yields the listener object itself, a remote one
                    // yields a new IOnUploadTaskEventListener.Stub.Proxy, and a null binder yields
                    // null, which registerListener then receives.
                    _arg = IOnUploadTaskEventListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerListener(_arg);
                    reply.writeNoException();
                    reply.writeInt( (_result) ? 1: 0);
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    IOnUploadTaskEventListener _arg;
                    // Decoded the same way as in registerListener, so a remote listener arrives as
                    // a fresh Proxy over the binder the client sent.
                    _arg = IOnUploadTaskEventListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterListener(_arg);
                    reply.writeNoException();
                    reply.writeInt((_result) ? 1: 0);
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    /**
     * Through a Proxy, a null result from the service arrives as null and an empty list arrives as
     * an empty list.
     */
    List<OrderPhotoUploadTaskInfo> getAllTasks() throws RemoteException;

    /**
     * Any of the four filters may be null; each one travels through the Parcel unchanged, null
     * included.
     */
    List<OrderPhotoUploadTaskInfo> queryTasksByFilter(String orderId, String categoryId, String actionId, String labelId) throws RemoteException;

    boolean updateTask(OrderPhotoUploadTaskInfo info) throws RemoteException;

    List<OrderPhotoUploadTaskInfo> getTasksByCategoryId(String orderId, String categoryId) throws RemoteException;

    boolean startAll() throws RemoteException;

    List<OrderPhotoUploadTaskInfo> getTasksByOrderId(String orderId) throws RemoteException;

    /**
     * info may be null for stopTask, preAddTask, updateTask and cancelTask; it crosses the Parcel
     * as marker 0 and reaches the service as null.
     */
    boolean stopTask(OrderPhotoUploadTaskInfo info) throws RemoteException;

    /**
     * The listener is sent as a binder, so the service gets an object through which it can make
     * calls back to the client.
     */
    boolean registerListener(IOnUploadTaskEventListener listener) throws RemoteException;

    boolean preAddTask(OrderPhotoUploadTaskInfo info) throws RemoteException;

    boolean cancelTask(OrderPhotoUploadTaskInfo info) throws RemoteException;

    boolean cancelAllTasks() throws RemoteException;

    boolean unregisterListener(IOnUploadTaskEventListener listener) throws RemoteException;

    boolean stopAll() throws RemoteException;

    /**
     * The arguments are sent and read in the order orderId, categoryId, actionId.
     */
    List<OrderPhotoUploadTaskInfo> queryTasksByActionId(String orderId, String categoryId, String actionId) throws RemoteException;

    /**
     * The default implementation of {@link IOrderPhotoUploadManager} that does nothing.
     */
    public static class Default implements IOrderPhotoUploadManager {
        /**
         * Default returns null from every list method and false from every boolean method. Its
         * asBinder returns null, so sending it through a Parcel transmits a null binder.
         */
        @Override public List<OrderPhotoUploadTaskInfo> getAllTasks() throws RemoteException {
            return null;
        }
        @Override public List<OrderPhotoUploadTaskInfo> queryTasksByFilter(String orderId, String categoryId, String actionId, String labelId) throws RemoteException {
            return null;
        }
        @Override public boolean updateTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            return false;
        }
        @Override public List<OrderPhotoUploadTaskInfo> getTasksByCategoryId(String orderId, String categoryId) throws RemoteException {
            return null;
        }
        @Override public boolean startAll() throws RemoteException {
            return false;
        }
        @Override public List<OrderPhotoUploadTaskInfo> getTasksByOrderId(String orderId) throws RemoteException {
            return null;
        }
        @Override public boolean stopTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            return false;
        }
        @Override public boolean registerListener(IOnUploadTaskEventListener listener) throws RemoteException {
            return false;
        }
        @Override public boolean preAddTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            return false;
        }
        @Override public boolean cancelTask(OrderPhotoUploadTaskInfo info) throws RemoteException {
            return false;
        }
        @Override public boolean cancelAllTasks() throws RemoteException {
            return false;
        }
        @Override public boolean unregisterListener(IOnUploadTaskEventListener listener) throws RemoteException {
            return false;
        }
        @Override public boolean stopAll() throws RemoteException {
            return false;
        }
        @Override public List<OrderPhotoUploadTaskInfo> queryTasksByActionId(String orderId, String categoryId, String actionId) throws RemoteException {
            return null;
        }
        @Override
        public IBinder asBinder() { return null; }
    }
    /**
     * Every Proxy call writes this string as its token, and enforceInterface in onTransact rejects
     * a token that differs from it by throwing; both processes must use the same string.
     */
    static final java.lang.String DESCRIPTOR = "com.calneno.order.photo.aidl.IOrderPhotoUploadManager";

    /**
     * Writes typed objects and lists in the layout that Parcel's readers expect, so the replies
     * built in onTransact decode through createTypedArrayList on the client.
     */
    class _Parcel {
        public static <T> T readTypedObjectInner(Parcel parcel, Parcelable.Creator<T> creator ) {
            // Any non-zero marker means an object follows; 0 gives null without calling the
            // creator.
            if (0 != parcel.readInt()) {
                return creator.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }

        /**
         * Example: a list of three tasks writes 3, then for each task a 1 marker and its fields; a
         * null list writes only -1; an empty list writes only 0. Null elements are written as a
         * single 0 marker.
         */
        public static <T extends Parcelable> void writeTypedListInner(Parcel parcel, List<T> list, int parcelableFlags) {
            if (list == null)
            {
                parcel.writeInt(-1);
            }
            else
            {
                // The count is taken once before the loop, so the list must keep that size while
                // it is written, or the count and the elements will disagree.
                final int N = list.size();
                parcel.writeInt(N);
                for (int i=0; i<N; i++)
                {
                    writeTypedObjectInner(parcel, list.get(i), parcelableFlags);
                }
            }
        }

        /**
         * Each element is prefixed with 1 or 0 so the reader can tell a null entry from an object.
         */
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
         * The Creator is a raw type, so onTransact casts the Object result to
         * OrderPhotoUploadTaskInfo.
         */
        public static Object readTypedObject(Parcel in, Parcelable.Creator creator) {
            return readTypedObjectInner(in,creator);
        }

        /**
         * The raw List parameter lets onTransact pass its typed result lists without extra
         * generics at the call site.
         */
        public static void writeTypedList(Parcel out, List list, int parcelableFlags) {
            writeTypedListInner(out,list,parcelableFlags);
        }

        public static void writeTypedObject(Parcel out, Parcelable parcelable, int parcelableFlags) {
            writeTypedObjectInner(out, parcelable ,parcelableFlags);
        }
    }
}

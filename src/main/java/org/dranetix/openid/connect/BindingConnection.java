/*
 * Receives bind callbacks for an OpenIdConnection, storing the resulting interface on it and
 * waking a thread waiting on its lock once connected. On disconnect the interface is cleared
 * without notifying anyone.
 */
package org.dranetix.openid.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.dranetix.openid.IOpenId;

public class BindingConnection implements ServiceConnection {
    public final OpenIdConnection owner;

    public BindingConnection(OpenIdConnection owner) {

        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Set before notify so a waiter can read it once woken.
        owner.openId = IOpenId.Stub.asInterface(binder);
        synchronized (owner.lock) {
            owner.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        owner.openId = null;
    }
}

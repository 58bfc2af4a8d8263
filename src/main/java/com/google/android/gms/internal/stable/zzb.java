/*
 * Binder base that registers itself as its own local interface under a descriptor and routes
 * incoming transactions. Codes above 16777215 go to Binder's own handling; other codes first have
 * their interface token checked, then reach dispatchTransaction, which subclasses override and
 * which returns false here.
 */
package com.google.android.gms.internal.stable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    private static zzd a;

    protected zzb(String descriptor) {
        attachInterface(this, descriptor);
    }

    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // A true from routing ends handling; otherwise dispatchTransaction decides.
        return routeToSuperOrEnforceInterface(code, data, reply, flags) ? true : dispatchTransaction(code, data, reply, flags);
    }

    protected boolean routeToSuperOrEnforceInterface(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range are system transactions handled by Binder itself
        if (code > 16777215) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException if the parcel's interface token differs from this binder's
        // descriptor.
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}

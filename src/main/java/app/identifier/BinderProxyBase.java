/*
 * Base for binder proxies that holds the remote binder and the interface token. It builds request
 * parcels headed by that token and performs a transaction that hands the reply parcel to the
 * caller.
 */
package app.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {
    private final IBinder remote;

    private final String descriptor;

    protected BinderProxyBase(IBinder remote, String interfaceName) {
        this.remote = remote;
        descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel transactAndRead(int opCode, Parcel data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            remote.transact(opCode, data, parcel, 0);
            // readException rethrows an exception that the remote side wrote into the reply.
            parcel.readException();
        } catch (RuntimeException e) {
            // On a RuntimeException the reply is recycled here because the caller never receives
            // it; the finally block recycles the request in every case.
            parcel.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return parcel;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}

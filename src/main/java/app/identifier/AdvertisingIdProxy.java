/*
 * Client side of a binder interface for an advertising id. Each call builds a request parcel
 * headed by the interface token, sends it with a fixed transaction code through transactAndRead,
 * reads the result and recycles the reply. After transactAndRead returns, the reply belongs to the
 * caller, so each method recycles it once the result is read.
 */
package app.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxyBase implements AdvertisingIdService {

    AdvertisingIdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = newRequestParcel();
        Parcel response = transactAndRead(1, request);
        String result = response.readString();
        response.recycle();
        return result;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel request = newRequestParcel();
        Parcel response = transactAndRead(6, request);
        boolean result = ParcelHelper.readBoolean(response);
        response.recycle();
        return result;
    }

    @Override
    public final boolean setLimitAdTracking(boolean enabled) throws RemoteException {
        Parcel request = newRequestParcel();
        ParcelHelper.writeBoolean(request, true);
        Parcel response = transactAndRead(2, request);
        boolean result = ParcelHelper.readBoolean(response);
        response.recycle();
        return result;
    }
}

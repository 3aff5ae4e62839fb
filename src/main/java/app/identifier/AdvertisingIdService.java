/*
 * Binder interface with three remote calls: read the advertising id, read the limit-ad-tracking
 * flag, and a setter for that flag that returns a boolean.
 */
package app.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTracking(boolean enabled) throws RemoteException;
}

/*
 * Lazily creates one shared analytics connector that wraps the measurement object returned by
 * x2_2.t(...).q(). getInstance checks its arguments, then uses double-checked locking on the class
 * so only the first caller builds the instance, and later calls return it without locking. When
 * the app object's t() is true, it also subscribes to t3.a_2 events, forwarding each event's flag
 * to the wrapped object's u(), and puts s() into the creation bundle.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.x2_2;

import common.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile AnalyticsConnector instance;
    final n3.a_2 appMeasurement;
    final Map listeners;

    AnalyticsConnectorImpl(n3.a_2 appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.appMeasurement = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(t3.d_2 firebaseApp, Context context, x3.d_2 subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.t()) {
                        subscriber.a(t3.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((t3.a_2) event.a()).a;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).appMeasurement.u(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.s());
                    }
                    instance = new AnalyticsConnectorImpl(x2_2.t(context, null, null, null, bundle).q());
                }
            }
        }
        return instance;
    }
}

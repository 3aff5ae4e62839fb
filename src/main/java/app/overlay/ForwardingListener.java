/*
 * Implements o13 by passing each event given to a on to the owning OverlayEventReceiver's
 * handleEvent.
 */
package app.overlay;

import com.google.android.gms.internal.ads.n13;
import com.google.android.gms.internal.ads.o13;

final class ForwardingListener implements o13 {
    final OverlayEventReceiver owner;


    ForwardingListener(OverlayEventReceiver receiver) {
        this.owner = receiver;
    }

    @Override
    public final void a(n13 event) {
        owner.handleEvent(event);
    }
}

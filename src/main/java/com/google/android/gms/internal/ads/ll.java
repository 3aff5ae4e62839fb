/*
 * Runnable that, when run, hands its stored pl instance to the static pl.h.
 */
package com.google.android.gms.internal.ads;

final class ll implements Runnable
{
    final pl j;
    
    ll(final pl owner) {
        this.j = owner;
    }
    
    @Override
    public final void run() {
        pl.h(this.j);
    }
}

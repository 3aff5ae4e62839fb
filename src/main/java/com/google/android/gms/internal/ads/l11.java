/*
 * Single-method callback interface whose implementers receive a zze value through l0.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

public interface l11
{
    void l0(final zze error);
}

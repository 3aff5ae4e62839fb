/*
 * Parcelable creator that rebuilds zzc objects from SafeParcel data, reading field 1 as the
 * appSetId string and field 2 as the int scope, and skipping any other field id.
 */
package appset.api;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import com.google.android.gms.appset.zzc;

public final class AppSetScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays 0, and appSetId stays null, when the parcel lacks that field.
        int scope = 0;
        String appSetId = null;
        int i = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < i) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    appSetId = SafeParcelReader.createString(parcel, readHeader);
                    // continue goes straight to the next field header; the default branch reaches
                    // the same point by falling out of the switch.
                    continue;
                case 2:
                    scope = SafeParcelReader.readInt(parcel, readHeader);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, i);
        return new zzc(appSetId, scope);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}

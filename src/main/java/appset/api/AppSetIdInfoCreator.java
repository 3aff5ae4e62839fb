/*
 * Parcelable creator that rebuilds zza objects from SafeParcel data: it reads the object header,
 * then loops over field headers, taking field 1 as appSetId and field 2 as scope, both strings,
 * and skipping any other field id.
 */
package appset.api;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import com.google.android.gms.appset.zza;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String appSetId = null;
        String scope = null;
        // i is the end offset of this object's data; the loop stops there and ensureAtEnd checks
        // that the position landed exactly on it.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < i) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    appSetId = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 2:
                    scope = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, i);
        return new zza(appSetId, scope);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}

// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

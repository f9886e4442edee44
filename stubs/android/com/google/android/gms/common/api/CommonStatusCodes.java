// Stand-in for Google Play services' status codes: the ones the app reads, plus SUCCESS and
// CANCELED used by the sign-in stand-in.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int DEVELOPER_ERROR = 10;
    public static final int CANCELED = 16;
}

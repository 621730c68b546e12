// Stand-in for Google Play services (not available here): only what the project calls.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

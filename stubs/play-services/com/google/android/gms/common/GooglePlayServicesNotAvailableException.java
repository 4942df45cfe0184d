// Stand-in for Google Play services (see README): thrown when the services app can't open the place picker.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

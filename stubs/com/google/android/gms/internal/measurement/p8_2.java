// Stand-in for play-services-measurement's internal class com.google.android.gms.internal.measurement.p8_2 (library not served); app/support/AppUtils only constructs one.
package com.google.android.gms.internal.measurement;

public class p8_2 {

    public p8_2() {
    }
}

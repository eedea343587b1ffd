// Stand-in for play-services-measurement's internal class com.google.android.gms.internal.measurement.q8_2 (library not served); app/support/AppUtils only constructs one.
package com.google.android.gms.internal.measurement;

public class q8_2 {

    public q8_2() {
    }
}

// Stand-in for play-services-measurement's internal class com.google.android.gms.measurement.internal.zzab (library not served); app/support/AppUtils only declares a field of this type.
package com.google.android.gms.measurement.internal;

public class zzab {
}

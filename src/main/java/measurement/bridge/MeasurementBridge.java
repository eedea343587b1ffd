/*
 * Adapts one service object to the zzie interface by forwarding every call to it. Some methods
 * call the service directly. Others wrap their arguments in a task object and hand it to the
 * service's e method. Getters that return a value create a fresh holder, share it with the queued
 * task, and then read the result back from that holder with a numeric argument that differs by
 * method.
 */
package measurement.bridge;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.a2_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.f2_2;
import com.google.android.gms.internal.measurement.g1;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.k1_2;
import com.google.android.gms.internal.measurement.m1_2;
import com.google.android.gms.internal.measurement.n1_2;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.android.gms.internal.measurement.r0_2;
import com.google.android.gms.internal.measurement.v1_2;
import com.google.android.gms.measurement.internal.zzgy;
import com.google.android.gms.measurement.internal.zzgz;
import com.google.android.gms.measurement.internal.zzie;

import java.util.List;
import java.util.Map;

public final class MeasurementBridge implements zzie {
    public final f2_2 service;

    @Override
    public final String zzh() {
        r0_2 holder = new r0_2();
        // Each call makes its own holder, so the read sees only the task queued in that same call;
        // zzh reads with 50, while zzi, zzj and zzk use 500.
        this.service.e(new k1_2(this.service, holder, 1));
        return holder.x(50L);
    }

    @Override
    public final String zzi() {
        r0_2 holder = new r0_2();
        this.service.e(new m1_2(this.service, holder, 1));
        return holder.x(500L);
    }

    @Override
    public final String zzj() {
        r0_2 holder = new r0_2();
        this.service.e(new p1_2(this.service, holder));
        return holder.x(500L);
    }

    @Override
    public final String zzk() {
        r0_2 holder = new r0_2();
        this.service.e(new n1_2(this.service, holder, 0));
        return holder.x(500L);
    }

    public MeasurementBridge(f2_2 service) {
        this.service = service;
    }

    @Override
    public final int zza(String str) {
        return this.service.f(str);
    }

    @Override
    public final long zzb() {
        return this.service.g();
    }

    @Override
    public final void zzp(String str) {
        // Same task class as zzi, but built with the string and 0 instead of a holder and 1.
        this.service.e(new m1_2(this.service, str, 0));
    }

    @Override
    public final void zzs(String str, String str2, Bundle bundle) {
        // zzs and zzt differ only in the last two arguments: zzs passes true and null, while zzt
        // passes false and its long boxed.
        this.service.d(str, str2, bundle, true, true, null);
    }

    @Override
    public final void zzt(String str, String str2, Bundle bundle, long j) {
        this.service.d(str, str2, bundle, true, false, Long.valueOf(j));
    }

    @Override
    public final void zzu(zzgz listener) {
        this.service.a(listener);
    }

    @Override
    public final void zzv(Bundle bundle) {
        this.service.e(new f1_2(this.service, bundle, 0));
    }

    @Override
    public final void zzx(zzgz listener) {
        this.service.b(listener);
    }

    @Override
    public final Object zzg(int i) {
        r0_2 holder = new r0_2();
        this.service.e(new v1_2(this.service, holder, i));
        // Uses the larger argument 15000, and passes the holder's q result through the static y
        // helper with Object.class to get the returned object.
        return r0_2.y(holder.q(15000L), Object.class);
    }

    @Override
    public final void zzq(String str, String str2, Bundle bundle) {
        this.service.e(new g1(this.service, str, str2, bundle));
    }

    @Override
    public final void zzr(String str) {
        this.service.e(new i1_2(this.service, str, 1));
    }

    @Override
    public final List zzm(String str, String str2) {
        return this.service.i(str, str2);
    }

    @Override
    public final Map zzo(String str, String str2, boolean z) {
        return this.service.j(str, str2, z);
    }

    @Override
    public final void zzw(zzgy eventInterceptor) {
        a2_2 interceptor = new a2_2(eventInterceptor);
        f2_2 service = this.service;
        // When the service's g field is set, the interceptor is installed on it directly and the
        // method returns. If g is null, or that call throws any of the listed exceptions, the same
        // wrapped interceptor is queued through e instead.
        if (service.g != null) {
            try {
                service.g.setEventInterceptor(interceptor);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException ignored) {
            }
        }
        service.e(new n1_2(service, interceptor, 1));
    }
}

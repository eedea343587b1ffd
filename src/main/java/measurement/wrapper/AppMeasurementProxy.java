/*
 * Wraps any zzie and forwards each interface method to it unchanged. It adds the typed getters
 * from AppMeasurementBase. Each getter asks the wrapped zzg for a fixed index and casts the
 * result, so it depends on the mapping AppMeasurementAdapter.zzg follows: 0 string, 1 long, 2
 * double, 3 integer, 4 boolean.
 */
package measurement.wrapper;

import android.os.Bundle;

import com.google.android.gms.common.internal.i_2;
import com.google.android.gms.measurement.internal.zzgy;
import com.google.android.gms.measurement.internal.zzgz;
import com.google.android.gms.measurement.internal.zzie;

import java.util.List;
import java.util.Map;

public final class AppMeasurementProxy extends AppMeasurementBase {
    /**
     * Set once in the constructor, and each method reads through it, so the proxy keeps no state
     * of its own.
     */
    public final zzie service;

    public AppMeasurementProxy(zzie service) {
        i_2.h(service);
        this.service = service;
    }

    @Override
    public final Boolean getBooleanProperty() {
        // Index 4 falls into the adapter's default branch, which yields the boolean. A service
        // that returns another type here makes the cast throw ClassCastException.
        return (Boolean) service.zzg(4);
    }

    @Override
    public final Double getDoubleProperty() {
        return (Double) service.zzg(2);
    }

    @Override
    public final Integer getIntegerProperty() {
        return (Integer) service.zzg(3);
    }

    @Override
    public final Long getLongProperty() {
        return (Long) service.zzg(1);
    }

    @Override
    public final String getStringProperty() {
        return (String) service.zzg(0);
    }

    @Override
    public final Map getUserProperties(boolean isPersonal) {
        // This passes null for origin and package name and returns the wrapped map as it is.
        // Unlike AppMeasurementAdapter.getUserProperties, it does not drop null values.
        return service.zzo(null, null, isPersonal);
    }

    @Override
    public final int zza(String packageName) {
        return service.zza(packageName);
    }

    @Override
    public final long zzb() {
        return service.zzb();
    }

    @Override
    public final Object zzg(int index) {
        return service.zzg(index);
    }

    @Override
    public final String zzh() {
        return service.zzh();
    }

    @Override
    public final String zzi() {
        return service.zzi();
    }

    @Override
    public final String zzj() {
        return service.zzj();
    }

    @Override
    public final String zzk() {
        return service.zzk();
    }

    @Override
    public final List zzm(String origin, String packageName) {
        return service.zzm(origin, packageName);
    }

    @Override
    public final Map zzo(String origin, String packageName, boolean isPersonal) {
        return service.zzo(origin, packageName, isPersonal);
    }

    @Override
    public final void zzp(String adUnitId) {
        service.zzp(adUnitId);
    }

    @Override
    public final void zzq(String origin, String name, Bundle params) {
        service.zzq(origin, name, params);
    }

    @Override
    public final void zzr(String adUnitId) {
        service.zzr(adUnitId);
    }

    @Override
    public final void zzs(String origin, String name, Bundle params) {
        service.zzs(origin, name, params);
    }

    @Override
    public final void zzt(String origin, String name, Bundle params, long timestamp) {
        service.zzt(origin, name, params, timestamp);
    }

    @Override
    public final void zzu(zzgz listener) {
        service.zzu(listener);
    }

    @Override
    public final void zzv(Bundle defaultParams) {
        service.zzv(defaultParams);
    }

    @Override
    public final void zzw(zzgy interceptor) {
        service.zzw(interceptor);
    }

    @Override
    public final void zzx(zzgz listener) {
        service.zzx(listener);
    }
}

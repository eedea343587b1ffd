/*
 * Exposes a measurement object through the AppMeasurementBase contract. The constructor keeps both
 * the zzfy instance and the zzid service it returns from zzq(). Most methods forward to that
 * cached service, while zzb, zzp, zzq and zzr go through the zzfy instance. The typed getters and
 * the index-based zzg read the same service values.
 */
package measurement.wrapper;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.i_2;
import com.google.android.gms.measurement.internal.zzd;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzgy;
import com.google.android.gms.measurement.internal.zzgz;
import com.google.android.gms.measurement.internal.zzid;
import com.google.android.gms.measurement.internal.zzlc;

import time.Clock;
import collection.ArrayMap;

import java.util.List;
import java.util.Map;

public final class AppMeasurementAdapter extends AppMeasurementBase {
    /**
     * Taken once in the constructor, so the forwarding methods reuse one instance instead of
     * asking appMeasurement each time.
     */
    public final zzid measurementService;
    public final zzfy appMeasurement;

    public AppMeasurementAdapter(@NonNull zzfy appMeasurement) {
        i_2.h(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.measurementService = appMeasurement.zzq();
    }

    @Override
    public final String getStringProperty() {
        return measurementService.zzr();
    }

    @Override
    public final Map getUserProperties(boolean isPersonal) {
        List userProperties = measurementService.zzt(isPersonal);
        // The list size is only an initial capacity. Properties whose zza() value is null are
        // skipped, so the map can hold fewer entries than the list and holds no null values.
        ArrayMap arrayMap = new ArrayMap(userProperties.size());
        for (zzlc property : (List<zzlc>) userProperties) {
            Object value = property.zza();
            if (value != null) {
                arrayMap.put(property.zzb, value);
            }
        }
        return arrayMap;
    }

    @Override
    public final Object zzg(int index) {
        zzid serviceAdapter = measurementService;
        // The index picks the value type: 0 gives the string from zzr, 1 the long from zzm, 2 the
        // double from zzj, 3 the integer from zzl, and any other index the boolean from zzi.
        // AppMeasurementProxy relies on this mapping and asks for 4 to get the boolean.
        return index != 0 ? index != 1 ? index != 2 ? index != 3 ? serviceAdapter.zzi() : serviceAdapter.zzl() : serviceAdapter.zzj() : serviceAdapter.zzm() : serviceAdapter.zzr();
    }

    @Override
    public final void zzp(String adUnitId) {
        zzfy app = appMeasurement;
        zzd events = app.zzd();
        ((Clock) app.zzav()).getClass();
        // The cast on the line above throws if zzav() returns null or a non-Clock. The timestamp
        // passed on is SystemClock.elapsedRealtime, the time since boot.
        events.zzd(adUnitId, SystemClock.elapsedRealtime());
    }

    @Override
    public final void zzq(String origin, String name, Bundle params) {
        appMeasurement.zzq().zzA(origin, name, params);
    }

    @Override
    public final void zzr(String adUnitId) {
        zzfy app = appMeasurement;
        zzd events = app.zzd();
        ((Clock) app.zzav()).getClass();
        events.zze(adUnitId, SystemClock.elapsedRealtime());
    }

    @Override
    public final Boolean getBooleanProperty() {
        return measurementService.zzi();
    }

    @Override
    public final Double getDoubleProperty() {
        return measurementService.zzj();
    }

    @Override
    public final Integer getIntegerProperty() {
        return measurementService.zzl();
    }

    @Override
    public final Long getLongProperty() {
        return measurementService.zzm();
    }

    @Override
    public final int zza(String packageName) {
        measurementService.zzh(packageName);
        // The result of zzh is not used, and the method returns 25 whatever the package name.
        return 25;
    }

    @Override
    public final long zzb() {
        return appMeasurement.zzv().zzq();
    }

    @Override
    public final String zzh() {
        return measurementService.zzo();
    }

    @Override
    public final String zzi() {
        return measurementService.zzp();
    }

    @Override
    public final String zzj() {
        return measurementService.zzq();
    }

    @Override
    public final String zzk() {
        // This returns the same value as zzh, because both read measurementService.zzo().
        return measurementService.zzo();
    }

    @Override
    public final List zzm(String origin, String packageName) {
        return measurementService.zzs(origin, packageName);
    }

    @Override
    public final Map zzo(String origin, String packageName, boolean personal) {
        return measurementService.zzu(origin, packageName, personal);
    }

    @Override
    public final void zzs(String origin, String name, Bundle params) {
        measurementService.zzD(origin, name, params);
    }

    @Override
    public final void zzt(String origin, String name, Bundle params, long timestamp) {
        // The fixed flags true and false go with the caller's timestamp, whereas zzs forwards
        // without one.
        measurementService.zzE(origin, name, params, true, false, timestamp);
    }

    @Override
    public final void zzu(zzgz listener) {
        measurementService.zzJ(listener);
    }

    @Override
    public final void zzv(Bundle defaultParams) {
        measurementService.zzP(defaultParams);
    }

    @Override
    public final void zzw(zzgy interceptor) {
        measurementService.zzT(interceptor);
    }

    @Override
    public final void zzx(zzgz listener) {
        measurementService.zzZ(listener);
    }
}

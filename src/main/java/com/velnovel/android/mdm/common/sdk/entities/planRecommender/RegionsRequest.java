/*
 * Gson request body locating a device by ISO country, area code, and latitude and longitude.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class RegionsRequest {

    @SerializedName("iso_country")
    private String mCountryIso;

    @SerializedName("area_code")
    private String mAreaCode;

    /**
     * Coordinates are float and keep about 7 significant digits, so 37.774929 becomes 37.77493.
     * When unset, they stay 0.0 and are still serialized, because Gson omits only null fields.
     */
    @SerializedName("geo_lat")
    private float mGeoLat;

    @SerializedName("geo_lon")
    private float mGeoLon;

    public String getCountryIso() {
        return mCountryIso;
    }

    public void setCountryIso(String countryIso) {
        this.mCountryIso = countryIso;
    }

    public float getGeoLat() {
        return mGeoLat;
    }

    public void setGeoLat(float geoLat) {
        this.mGeoLat = geoLat;
    }

    public float getGeoLon() {
        return mGeoLon;
    }

    public void setGeoLon(float geoLon) {
        this.mGeoLon = geoLon;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String areaCode) {
        this.mAreaCode = areaCode;
    }

    @Override
    public String toString() {
        return "RegionsRequest{" + "mCountryIso='" + mCountryIso + '\'' + ", mAreaCode='" + mAreaCode + '\''
                + ", mGeoLat=" + mGeoLat + ", mGeoLon=" + mGeoLon + '}';
    }
}

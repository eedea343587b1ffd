/*
 * Builds the request header map, describing the platform, OS release, host package and its
 * version, SDK and consent versions, and country.
 */
package app.sdk;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;

public final class HeaderBuilder {
    public static HashMap<String, String> buildHeaders(String packageName, int consentVersion, PackageInfo packageInfo, String countryIsoCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("X-TB-OS-Platform", "Android");
        map.put("X-TB-OS-Version", Build.VERSION.RELEASE);
        map.put("X-TB-Container-App-Package", packageName);
        // The version header is "N/A" when packageInfo is null.
        String versionName = "N/A";
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }

        map.put("X-TB-Container-App-Version", versionName);
        map.put("X-TB-SDK-Version", "7.9.4.0000");
        // A null or empty code is replaced with the default locale's country.
        map.put("X-Country-ISO", FileUtils.getCountryOrDefault(countryIsoCode));
        map.put("X-TB-SDK-Consent-Version", String.valueOf(consentVersion));
        return map;
    }
}

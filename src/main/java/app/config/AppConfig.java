/*
 * Holds the app's runtime configuration in public fields, filled in one of two ways. The Context
 * constructor reads only the API key from manifest meta-data and creates the two empty lists. The
 * JSON constructor runs it first, then overwrites each field whose key is present with the right
 * type and keeps the earlier value otherwise. Alternatively, parseConfigElement is called once per
 * XML element to set that element's fields, and toString dumps every instance field by reflection.
 */
package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import database2.DatabaseMigrations;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class AppConfig {

    /**
     * Created empty by the Context constructor and only filled in place: readStringList replaces
     * the contents, parseConfigElement appends.
     */
    public final ArrayList<String> externalContentProviders;
    public final String apiKey;
    public final ArrayList<String> reportingDomains;
    public int reportingHttpsPort;
    public String marketId;
    public String productDistributor;
    public String appFlavor;
    public boolean isBeta;
    public String appTag;
    public String apiId;
    public String apiPackageName;
    public String smartSenseServer;
    public int smartSensePort;
    public String smartSenseCommonServer;
    public int smartSenseCommonPort;
    public boolean useCrashlytics;
    public boolean collectAppDaysRunning;
    public boolean shouldSyncConsent;
    /**
     * 0 after the constructors; parseConfigElement writes -1 when sdkConfig has no version
     * attribute.
     */
    public int configVersion;

    public AppConfig(Context context) {
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        try{
            applicationInfo =
                    context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }
        // A failed package lookup or absent meta-data gives an empty key; meta-data without this
        // key gives null from Bundle.getString.
        if (applicationInfo != null && applicationInfo.metaData != null) {
            apiKey =
                    applicationInfo.metaData.getString(
                            "com.lorsatia.tbird.core.ApiKey");
        } else apiKey = "";

        reportingDomains = new ArrayList<>();
        externalContentProviders = new ArrayList<>();
    }

    public AppConfig(Context context, String configJson) {
        // Runs first so both lists exist before readStringList fills them.
        this(context);
        try {
            JSONObject json = new JSONObject(configJson);
            readStringList(json, "external_content_providers", externalContentProviders);
            readStringList(json, "reporting_domains", reportingDomains);
            // Each field passes its current value as the fallback, which is the Java default here,
            // so a missing or unreadable key keeps it; a JSON without "reporting_https_port"
            // leaves the port at 0.
            reportingHttpsPort = (Integer)readJsonValue(json, "reporting_https_port", reportingHttpsPort, Integer.class);
            marketId = (String)readJsonValue(json, "market_id", marketId, String.class);
            productDistributor = (String)readJsonValue(json, "product_distributor", productDistributor, String.class);
            appFlavor = (String)readJsonValue(json, "app_flavor", appFlavor, String.class);
            isBeta = (Boolean)readJsonValue(json, "is_beta", isBeta, Boolean.class);
            appTag = (String)readJsonValue(json, "app_tag", appTag, String.class);
            apiId = (String)readJsonValue(json, "api_app_id", apiId, String.class);
            apiPackageName = (String)readJsonValue(json, "api_package_name", apiPackageName, String.class);
            smartSenseServer = (String)readJsonValue(json, "smart_sense_server", smartSenseServer, String.class);
            smartSensePort = (Integer)readJsonValue(json, "smart_sense_port", smartSensePort, Integer.class);
            smartSenseCommonServer = (String)readJsonValue(json, "smart_sense_common_server", smartSenseCommonServer, String.class);
            smartSenseCommonPort = (Integer)readJsonValue(json, "smart_sense_common_port", smartSenseCommonPort, Integer.class);
            useCrashlytics = (Boolean)readJsonValue(json, "use_crashlytics", useCrashlytics, Boolean.class);
            collectAppDaysRunning = (Boolean)readJsonValue(json, "collect_app_days_running", collectAppDaysRunning, Boolean.class);
            shouldSyncConsent = (Boolean)readJsonValue(json, "should_sync_consent", shouldSyncConsent, Boolean.class);
            configVersion = (Integer)readJsonValue(json, "config_version", configVersion, Integer.class);
        }
        catch (JSONException jsonException) {
            jsonException.getMessage();
        }
    }

    /**
     * The list is cleared only after getJSONArray succeeds, so a missing or non-array key keeps
     * the existing entries; otherwise they are replaced by each element read with optString.
     */
    public static void readStringList(JSONObject jsonObject, String key, ArrayList<String> items) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(String.class.cast(jsonArray.optString(i)));
            }
        } catch (JSONException | ClassCastException e) {
            e.getMessage();
        }
    }

    /**
     * Returns the value for key read as valType, or val unchanged when the key is missing, can't
     * be read as that type, or valType is not Boolean, String, Integer or Long; callers cast the
     * result back to their field's type.
     */
    public static Object readJsonValue(JSONObject jsonObject, String key, Object val, Class<?> valType) {
        try {
            if(valType ==  Boolean.class)
                val = valType.cast(jsonObject.getBoolean(key));
            else if(valType ==  String.class)
                val = valType.cast(jsonObject.getString(key));
            else if(valType ==  Integer.class)
                val = valType.cast(jsonObject.getInt(key));
            else if(valType ==  Long.class)
                val = valType.cast(jsonObject.getLong(key));
        } catch (JSONException | ClassCastException jsonException) {
            jsonException.getMessage();
        }
        return val;
    }

    /**
     * Returns 0 to 15 for a hex digit in either case, so 'f' gives 15; anything else throws
     * IllegalArgumentException instead of yielding -1.
     */
    public static int hexDigitValue(char c) {
        int i = Character.digit(c, 16);
        if (i == -1) throw new IllegalArgumentException("Invalid Hexadecimal Character: " + c);
        return i;
    }

    /**
     * The negative lookahead first matches where no dot follows, right after the last dot, so
     * "com.example.app" becomes "com.example.beta_app"; a name without dots gets "beta_" at its
     * start.
     */
    public static String getTaggedPackageName(Context context, AppConfig appConfig){
        String packageName = context.getPackageName();
        return appConfig.isBeta
                ? packageName.replaceFirst("(?!.*?\\.)", "beta_")
                : packageName;
    }

    // Parses a comma separated list of "0xNN" tokens into bytes
    public static byte[] hexToBytes(String value) {
        // Only characters 2 and 3 of each space-stripped token are used, so "0x1F" gives (1 << 4)
        // + 15 = 31 and "0xFF" gives 255, stored as -1 by the byte cast; a token shorter than four
        // characters, empty input included, throws StringIndexOutOfBoundsException.
        String[] parts = value.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < bytes.length; i++) {
            String str = parts[i];
            str = str.replace(" ", "");
            bytes[i] = (byte) ((hexDigitValue(str.charAt(2)) << 4) + hexDigitValue(str.charAt(3)));
        }
        return bytes;
    }

    /**
     * Handles only the element the parser is on; unknown names and events without a name are
     * ignored, and list and server elements leave the parser inside their children.
     */
    public static void parseConfigElement(AppConfig config, XmlResourceParser parser) throws NumberFormatException, XmlPullParserException, IOException {
        String elementName = parser.getName();
        if (elementName != null) switch (elementName) {
            case "externalContentProviders": {
                // Steps to the first child, which must be a contentProvider start tag or require
                // throws; the loop then adds the authority of each start tag until the parser is
                // back on the externalContentProviders end tag.
                int eventType = parser.next();
                for (parser.require(XmlResourceParser.START_TAG, null, "contentProvider"); !parser.getName().equals("externalContentProviders"); eventType = parser.next()) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String str = parser.getAttributeValue(null, "authority");
                        config.externalContentProviders.add(str);
                    }
                }
                break;
            }
            case "reportingServers": {
                // Port defaults to 0; the server children are then collected like the content
                // providers, each adding its domain.
                config.reportingHttpsPort = parser.getAttributeIntValue(null, "port", 0);
                int eventType = parser.next();
                for (parser.require(XmlResourceParser.START_TAG, null, "server"); !parser.getName().equals("reportingServers"); eventType = parser.next()) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String str = parser.getAttributeValue(null, "domain");
                        config.reportingDomains.add(str);
                    }
                }
                break;
            }
            case "app": {
                config.isBeta = parser.getAttributeBooleanValue(null, "isBeta", false);
                config.appTag = parser.getAttributeValue(null, "tag");
                config.appFlavor = parser.getAttributeValue(null, "flavor");
                break;
            }
            case "api": {
                // Both attributes must be present and in the comma separated "0xNN" form
                // hexToBytes expects; the bytes then go through DatabaseMigrations.xorDecode.
                config.apiId = DatabaseMigrations.xorDecode(hexToBytes(parser.getAttributeValue(null, "id")));
                config.apiPackageName = DatabaseMigrations.xorDecode(hexToBytes(parser.getAttributeValue(null, "packagename")));
                break;
            }
            case "appDaysRunning": {
                config.collectAppDaysRunning = parser.getAttributeBooleanValue(null, "enabled", false);
                break;
            }
            case "sdkConfig": {
                config.configVersion = parser.getAttributeIntValue(null, "version", -1);
                break;
            }
            case "smartSenseServers": {
                config.smartSensePort = parser.getAttributeIntValue(null, "port", 0);
                // Only the first server child is read, and the parser is left on that start tag.
                parser.next();
                parser.require(XmlResourceParser.START_TAG, null, "server");
                config.smartSenseServer = parser.getAttributeValue(null, "domain");
                break;
            }
            case "smartSenseCommonServers": {
                config.smartSenseCommonPort = parser.getAttributeIntValue(null, "port", 0);
                parser.next();
                parser.require(XmlResourceParser.START_TAG, null, "server");
                config.smartSenseCommonServer = parser.getAttributeValue(null, "domain");
                break;
            }
            case "consentSync": {
                config.shouldSyncConsent = parser.getAttributeBooleanValue(null, "enabled", false);
                break;
            }
            case "marketId": {
                config.marketId = parser.getAttributeValue(null, "name");
                break;
            }
            case "crashlytics": {
                config.useCrashlytics = parser.getAttributeBooleanValue(null, "enabled", false);
                break;
            }
            case "productDistributor": {
                config.productDistributor = parser.getAttributeValue(null, "name");
                break;
            }
        }
    }

    @NonNull
    @Override
    public final String toString() {
        // Writes "name: value" lines for the non-static fields of this class and its superclass.
        // If a field can't be read, its name and ": " are already written with no newline, so the
        // next field joins that line.
        StringBuilder response = new StringBuilder();
        ArrayList<Field> fieldArrayList = new ArrayList<>(Arrays.asList(this.getClass().getDeclaredFields()));
        if (this.getClass().getSuperclass() != null) {
            fieldArrayList.addAll(Arrays.asList(this.getClass().getSuperclass().getDeclaredFields()));
        }
        for (Field field : fieldArrayList) {
            if (Modifier.isStatic((field.getModifiers()))) continue;
            field.setAccessible(true);
            response.append(field.getName());
            response.append(": ");
            try {
                response.append(field.get(this));
            } catch (IllegalAccessException e) {
                continue;
            }
            response.append("\n");
        }
        return response.toString();
    }
}

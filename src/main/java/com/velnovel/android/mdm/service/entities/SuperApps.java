package com.velnovel.android.mdm.service.entities;

import android.content.Context;
import android.text.TextUtils;

import com.velnovel.android.mdm.service.utils.ResourceUtil;

/**
 * A SuperApp is a pseudo-application that we use to denote network traffic that does not correspond to an 
 * application. We assign a pseudo-UID to these entries and display a user-friendly name for each. In this
 * way, we can get aggregations for OS Services and for tethering.
 */
public class SuperApps {
	/**
	 * Pseudo UIDs are offsets from this base. OS_SERVICES gets 20999 + 5 = 21004 and ANY_TETHERING
	 * gets 20999 + 22 = 21021. Keep offsets distinct so each super app has its own UID.
	 */
	private static final int PSEUDO_APP_UID_BASE = 20999;

	public static enum SuperAppEnum {
		
		OS_SERVICES         (PSEUDO_APP_UID_BASE + 5, "AppName_OSServices",        "OS Services",        "1.0.0.0", "OS Services"),
		
		// Tethered traffic, presented as a monitored entity by itself.
        ANY_TETHERING((PSEUDO_APP_UID_BASE + 22), "any_tethering",               "All Tethering",      "1.0.0.0", "Tethering & portable hotspot");	
        
		private int    mUid;
		private String mDisplayNameResName;
		private String mPackageNameResName;
		private String mVersionString;
		private String mDefaultDisplayName;
		
		private SuperAppEnum(int uid, String displayNameResName, String packageNameResName, String versionString, String defaultDisplayName) {
			mUid                = uid;
			mDisplayNameResName = displayNameResName;
			mPackageNameResName = packageNameResName;
			mVersionString      = versionString;
			mDefaultDisplayName = defaultDisplayName;
		}
		
		/**
		 * Looks up a string resource by its name. It falls back to the built-in default when the
		 * lookup gives null or an empty string.
		 */
		public String getDisplayName(Context context) {
			String displayName = ResourceUtil.getStringByName(context, mDisplayNameResName);
			return (TextUtils.isEmpty(displayName)? mDefaultDisplayName : displayName);
		}
		
		public String getDefaultDisplayName() {
			return mDefaultDisplayName;
		}
		
		/**
		 * Returns the stored name as is, with no resource lookup, unlike getDisplayName.
		 */
		public String getPackageName() {
			return mPackageNameResName;
		}
		
		public int getUid() {
			return mUid;
		}
		
		public String getVersionString() {
			return mVersionString;
		}
	}
}

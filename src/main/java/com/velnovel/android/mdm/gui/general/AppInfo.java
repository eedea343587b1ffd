package com.velnovel.android.mdm.gui.general;

/**
 * An app as the content provider's app list names it: label, uid, package and whether it is
 * exposed to the per-app rules.
 */
public class AppInfo
{
    private final String appName;
    private final String uid;
    private final String packageName;
    private int exposed;

    public AppInfo(String appName, String uid, String packageName)
    {
        this(appName, uid, packageName, 0);
    }

    public AppInfo(String appName, String uid, String packageName, int exposed)
    {
        this.appName = appName;
        this.uid = uid;
        this.packageName = packageName;
        this.exposed = exposed;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getUid()
    {
        return uid;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public int getExposed()
    {
        return exposed;
    }

    public void setExposed(int exposed)
    {
        this.exposed = exposed;
    }
}

package com.velnovel.android.mdm.client.common.interfaces;

/**
 * The host of DisplayNameFragment: joins the found group under the chosen name.
 */
public interface DisplayNameListener {

    void setDisplayNameAndJoin(String displayName);
}

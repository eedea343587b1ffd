package com.velnovel.android.mdm.client.common.data;

/**
 * Where an older screen's usage comes from; screens without usage have none.
 */
public interface UsageSource
{
}

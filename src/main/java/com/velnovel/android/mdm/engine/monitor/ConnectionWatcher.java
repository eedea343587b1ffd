package com.velnovel.android.mdm.engine.monitor;

/**
 * MdmService keeps a field of this type that nothing sets (the connection changes reach the service
 * as queued CONNECTIVITY_CHANGE intents and through SignalListener).
 */
public class ConnectionWatcher
{
}

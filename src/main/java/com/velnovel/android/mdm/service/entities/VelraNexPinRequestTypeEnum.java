package com.velnovel.android.mdm.service.entities;

/**
 * Kinds of shared plan group PIN requests; the name is sent to the server.
 */
public enum VelraNexPinRequestTypeEnum {
	reset
}

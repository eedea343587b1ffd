package com.velnovel.android.mdm.service.entities;

import android.os.Handler;
import android.os.Looper;

import plans.VelraNexListener;

import app.callback.ResponseCallback;

/**
 * Adapts a server callback to a VelraNexListener. It wraps one response, created up front with
 * the request's guid and type, and hands that same object to the listener.
 */
public class VelraNexServerResponse implements ResponseCallback {
	private static final String TAG = "SPServerResponse";

	private final VelraNexListener mCallback;
	private final VelraNexResponse     mResponse;
	
	public VelraNexServerResponse(String guid, VelraNexRequestTypeEnum requestTypeEnum, VelraNexListener callback) {
		mCallback = callback;
		mResponse = new VelraNexResponse(guid, requestTypeEnum);		
	}		
	
	@Override
    public void onResponse(ServerResponseCodeEnum serverResponseCode) {		
		mResponse.setServerResponseCode(serverResponseCode);
		// Only Ok counts as success; every other code, including null, sets false.
		mResponse.setWasSuccessful((serverResponseCode == ServerResponseCodeEnum.Ok));
		// The listener updates screens: an answer given on the engine's thread (e.g. the roaming
		// check) is handed to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mCallback.onVelraNexResponse(mResponse);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> mCallback.onVelraNexResponse(mResponse));
		}
    }
	
	/**
	 * Returns this so the device can be chained at construction. It must be set before onResponse
	 * to reach the listener.
	 */
	public VelraNexServerResponse setVelraNexDevice(VelraNexDevice velraNexDevice) {
		mResponse.setVelraNexDevice(velraNexDevice);
		return this;
	}
	
}

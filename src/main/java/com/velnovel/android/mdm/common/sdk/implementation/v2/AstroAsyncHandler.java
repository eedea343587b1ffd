package com.velnovel.android.mdm.common.sdk.implementation.v2;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.util.Logger;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.mdm.common.sdk.interfaces.IBasePhoenixServiceController;
import com.velnovel.android.mdm.common.sdk.interfaces.v2.IDebugController;
import com.velnovel.android.mdm.common.sdk.interfaces.v2.IFeedbackServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton handler that dispatches async messages to the service controllers
 * registered under their {@link ControllerEnum} names.
 */
public class AstroAsyncHandler extends Handler
{
    // Tag for logging
    private static final String TAG = "BaseAsyncHandler";


    // boolean for checking if handler is paused
    //--------------------------------------------
    private boolean                                  mPaused;
    //--------------------------------------------

    // Singleton instance
    //--------------------------------------------
    private static volatile AstroAsyncHandler        mInstance;
    //--------------------------------------------

    private Map<String, IBasePhoenixServiceController> mControllerMap = new HashMap<String, IBasePhoenixServiceController>();


    // Singleton construct for static access
    //--------------------------------------------
    private AstroAsyncHandler()
    {
        // Starts paused, so every message is dropped until setPaused(false) is called.
        mPaused = true;
    }
    //--------------------------------------------

    /**
     * @return - Single static instance of AstroAsyncHandler.
     */
    public static AstroAsyncHandler getInstance()
    {
        // Double-checked locking. The volatile field makes other threads see a fully built
        // instance. The no-arg Handler constructor binds to the Looper of whichever thread first
        // gets here, and that thread must have a Looper.
        if (null == mInstance)
        {
            synchronized (AstroAsyncHandler.class)
            {
                if (null == mInstance)
                    mInstance = new AstroAsyncHandler();
            }
        }

        return mInstance;
    }
    //--------------------------------------------


    /**
     * Stores a controller in the Map under the given key.
     *
     * @param controller - Controller reference to be stored in Map.
     * @param key - Key of the Map to be used to get the instance of specific controller.
     */
    public void addServiceController(IBasePhoenixServiceController controller, String key)
    {
        // Replaces any controller already stored under the same key.
        mControllerMap.put(key, controller);
    }

    /**
     * This is an API intended to be used to get controller from Map. Each controller is identified by
     * the key passed in as parameter.
     *
     * @param key - Key identifies the controller.
     * @return - Controller object from the key.
     */
    public IBasePhoenixServiceController getServiceController(String key)
    {
        // Returns null when nothing is registered under key.
        return mControllerMap.get(key);
    }

    /**
     * This is an API intended to be used to remove the controller from the Map.
     */
    public void removeServiceController(String key)
    {
        mControllerMap.remove(key);
    }

    /**
     * Pauses or resumes message handling. While paused, incoming messages are ignored.
     *
     * @param paused - Boolean to control the state of handler. If set to false, the handler will be resumed.
     * If set to true, the handler will be stopped temporarily
     */
    public void setPaused(boolean paused)
    {
        mPaused = paused;
    }

    /**
     * Used to check if AstroAsyncHandler is paused
     * @return true if AstroAsyncHandler is paused
     */
    public boolean getIsPaused() {
        return mPaused;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Paused messages are consumed and discarded, not queued for later.
        if(!mPaused)
        {
            AsyncMessageEnum message = AsyncMessageEnum.fromMessageCode(msg.what);
            IBasePhoenixServiceController controller;

            switch (message)
            {
                case CheckedDatabaseConnection:
                    controller = getServiceController(ControllerEnum.BaseController.name());
                    if (controller != null) {
                        // msg.obj must not be null. parseBoolean gives true only for "true" in any
                        // case, so any other text reads as false.
                        controller.onCheckedDatabaseConnection(Boolean.valueOf(Boolean.parseBoolean(msg.obj.toString())));
                    }
                    break;

                case AutomationHelper:
                    AutomationTaskEnum task = (AutomationTaskEnum) msg.obj;

                    try
                    {
                        // BaseController must be registered before this message arrives. Only
                        // RemoteException is caught here.
                        getServiceController(ControllerEnum.BaseController.name()).onAutomationHelper(task);
                    }
                    catch (RemoteException e)
                    {
                        Logger.e(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
                    }

                    break;

                case FetchedDebugPackage:
                    IFeedbackServiceController feedbackController;
                    // The controller under this name must implement IFeedbackServiceController, or
                    // the cast throws.
                    feedbackController = (IFeedbackServiceController) getServiceController(ControllerEnum.FeedbackController.name());

                    if (feedbackController != null) {
                        feedbackController.onFetchedDebugPackage((String)msg.obj);
                    }
                    break;

                case DataGenerationComplete:
                    // Reuses the task local declared in the AutomationHelper case, since all cases
                    // share one block scope. It is assigned here before use.
                    task = (AutomationTaskEnum) msg.obj;

                    try
                    {
                        ((IDebugController) getServiceController(ControllerEnum.DebugController.name())).onDebugGenerateDataComplete(task);
                    }
                    catch (RemoteException e)
                    {
                        Logger.e(TAG, "Caught RemoteException on DataGenerationComplete. e: " + e.getMessage());
                    }

                    break;

                default:
                    // Unknown codes are logged and dropped.
                    Logger.w(TAG, "Unknown message [" + msg.what + "]");
                    break;
            }
        }
    }
}

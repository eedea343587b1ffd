package service;

import com.velnovel.android.mdm.service.MyDataManagerService;

/**
 * The service's generated component is cast to this type and called once from onCreate.
 */
public interface DataManagerServiceInjector {
    void injectMyDataManagerService(MyDataManagerService myDataManagerService);
}

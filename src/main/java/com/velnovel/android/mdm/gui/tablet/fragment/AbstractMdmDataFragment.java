package com.velnovel.android.mdm.gui.tablet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.velnovel.android.mdm.gui.chart.DataModel;

/**
 *
 * Abstract Fragment to be extended by all fragments that need to query the Database. <br/><br/>
 *
 * Has a member called mData that the sub classes initialize through createData() and that is
 * used to query the data shown by the fragment.
 *
 */
public abstract class AbstractMdmDataFragment extends AbstractMdmFragment {

    private static final String TAG = "AbstractMdmDataFragment";
    /**
     * DataModel used to query the data shown by this fragment.
     */
    protected DataModel mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the shared resolver and settings store,
        // and createData() implementations may read the settings store.
        super.onCreate(savedInstanceState);

        // Setup the DataModel and initialize it
        mData = createData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected abstract DataModel createData();

    abstract public void showLoadingProgress();

    /**
     * Query for the mData and return back the mData that is queried
     *
     * @return the queried data, or null if there is no data model or the query failed
     */
    public DataModel getData() {
        DataModel result = null;

        // Query for the mData using fragments local variables
        try {
            // Return the DataModel if there is one
            if (mData != null) {
                // The query uses the static selection shared by all fragments (time, granularity,
                // plan, area), so it reflects whatever initializeConfiguration or
                // updateConfiguration last set.
                result = mData.query(mResolver, mSelectedTime, mGranularity, mCurrentPlan, mArea);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers get null instead of an exception.
            Log.e(TAG, "Exception " + e.getMessage());
        }

        return result;
    }

    /**
     * Notifies the fragment that new data is available. Takes in the chart mData and expects
     * the overriden refresh methods in the sub classes to do the actual refresh on the screen.
     *
     * @param data the queried data, ignored when null
     */
    public void updateData(final DataModel data) {

        // Null data is dropped here, so the screen keeps what it already shows.
        final Activity activity = this.getActivity();
        if (data != null && activity != null) {
            // Posted to the UI thread because views may only be touched there. getActivity() is
            // null once the fragment is detached.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    refresh(data);
                }
            });
        }
    }

    /**
     * The method where sub classes should actually refresh their screen views. This method
     * runs in the main ui thread.
     *
     * @param data the data to show, or null when there is none
     */
    protected abstract void refresh(DataModel data);

}

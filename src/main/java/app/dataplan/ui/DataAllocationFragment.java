/*
 * Lets the user split the plan's usage limit among devices with one seek bar per device, either as
 * percentages (Relative quota type) or as byte amounts snapped to a step size (Absolute). onCreate
 * reads the limit, devices and quota type from the host and snapshots each quota, and
 * onViewCreated builds the rows and the summary. Every row's listener moves the shared running sum
 * mAllocatedTotal, clamps it at 100 or mTotalLimit, writes the quota to the device when the drag
 * ends and refreshes the summary. mHost must be set in onAttach and mInflater in onCreateView
 * before rows are built.
 */
package app.dataplan.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.VelraNexUtil;

import app.plan.view.VelraNexView;

import java.util.List;

public class DataAllocationFragment extends BaseSettingsFragment {

    public VelraNexView mHost;

    public List<VelraNexDevice> mDevices;
    /**
     * Quotas as they were in onCreate, index-aligned with mDevices; hasQuotaChanged compares the
     * devices against them.
     */
    public long[] mDeviceQuotas;
    public VelraNexQuotaTypeEnum mQuotaType;

    public BinaryUnitType mDataUnit;

    public long mTotalLimit;
    /**
     * Running sum of all rows' quotas, in percentage points for Relative and in the limit's byte
     * unit for Absolute. Rows add to it as they are built and listeners shift it by each drag's
     * delta, so it must be zero before buildDeviceRows runs.
     */
    public long mAllocatedTotal;
    /**
     * mAllocationFull is set once in onCreate from the original quotas; mOverAllocated is
     * recomputed on every change, and hasQuotaChanged reports no change while both are true.
     */
    public boolean mAllocationFull, mOverAllocated;

    public TextView mAllocatedText, mRemainingText;
    public LayoutInflater mInflater;
    public LinearLayout mDevicesContainer;

    public int mAlertColor;
    /**
     * mMaxSeekSteps and mStepSize are only set for Absolute quotas; a seek bar position p stands
     * for p * mStepSize bytes.
     */
    public int mMaxSeekSteps;
    public long mStepSize;
    /**
     * Step sizes as multiples of the best-fit unit's code; onCreate picks the entry nearest a
     * twentieth of the limit.
     */
    public static final double[] quotaSteps = {
            0.01, 0.05, 0.1, 0.25, 0.5, 2.0, 4.0,
            16.0, 64.0, 128.0, 512.0};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onCreate reads mHost without a null check, so the attaching context is expected to
        // implement VelraNexView.
        if (context instanceof VelraNexView) {
            mHost = (VelraNexView) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTotalLimit = mHost.getVelraNexConfig().getUsageLimit();
        mDataUnit = BinaryUnitType.getBestFitUnit(mTotalLimit);
        mDevices = mHost.getVelraNexDevices();
        mQuotaType = mHost.getVelraNexConfig().getVelraNexGroup().getQuotaType();
        if (mQuotaType.equals(VelraNexQuotaTypeEnum.Absolute)) {
            // Aims for about 20 positions on the bar. With a limit of 10 units, idealStep is 0.5
            // units, which lies in [0.5, 2.0) and is nearer 0.5, so mStepSize is 0.5 units and
            // mMaxSeekSteps is 10 / 0.5 + 1 = 21.
            long idealStep = mTotalLimit / 20;
            // Largest step, used when the ideal step lies beyond the table
            mStepSize = (long) quotaSteps[10] * mDataUnit.getCode();
            // Scans consecutive pairs, so i + 1 reaches the last index 10, and the first pair that
            // brackets idealStep wins.
            for (int i = 0; i < 10; i++) {
                final double step1Value = quotaSteps[i] * mDataUnit.getCode();
                final double step2Value = quotaSteps[i + 1] * mDataUnit.getCode();
                if (step1Value <= idealStep && idealStep < step2Value) {
                    // Take whichever neighbouring step is closer
                    if (idealStep - step1Value < step2Value - idealStep) {
                        mStepSize = (long) (step1Value);
                    } else {
                        mStepSize = (long) (step2Value);
                    }
                    break;
                }
            }
            // mTotalLimit / mStepSize is long division, so the ceil has nothing left to round; one
            // extra position is added on top.
            mMaxSeekSteps = (int) Math.ceil(mTotalLimit / mStepSize) + 1;
        }
        mAlertColor = ContextCompat.getColor(requireContext(), R.color.grey);
        mAlertColor = ContextCompat.getColor(requireContext(), R.color.progress_bar_warning);

        // Taken before buildDeviceRows may overwrite quotas with an even split.
        mDeviceQuotas = new long[mDevices.size()];
        for (int i = 0; i < mDevices.size(); i++) {
            mDeviceQuotas[i] = mDevices.get(i).getQuota();
        }

        // Decided from the original quotas: true when no device had a quota or they were already
        // evenly split over the limit.
        mAllocationFull = !VelraNexUtil.hasAnyQuota(mDevices) || VelraNexUtil.isQuotaEvenlySplit(mDevices, mTotalLimit);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        return mInflater.inflate(R.layout.data_allocation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        TextView txtPlanLimit = (TextView) view.findViewById(R.id.txtPlanLimit);
        mDevicesContainer = (LinearLayout) view.findViewById(R.id.devices_container);
        mAllocatedText = (TextView) view.findViewById(R.id.txtAllocated);
        mRemainingText = (TextView) view.findViewById(R.id.txtRemaining);

        buildDeviceRows();
        refreshSummary();

        txtTotal.setText(String.format(getString(R.string.Timer_Total), ""));
        txtPlanLimit.setText(BinaryUnitType.byteCountToString(mHost.getContext(), mTotalLimit, mDataUnit, 2));
    }

    /**
     * Returns true if any device's quota differs from the mDeviceQuotas snapshot, but false
     * outright while both flags are set, as they are right after an automatic even split of
     * previously empty quotas.
     */
    public final boolean hasQuotaChanged() {
        if (mOverAllocated && mAllocationFull) {
            return false;
        }

        int i = 0;
        boolean result = false;
        for (; i < mDevices.size(); i++) {
            if (mDeviceQuotas[i] != mDevices.get(i).getQuota()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Adds one row per device to mDevicesContainer and adds each quota to mAllocatedTotal. If no
     * device has a quota yet, every device first gets an equal share of 100 (Relative) or
     * mTotalLimit (Absolute), with the division remainder going to the first device: with 3
     * devices under Relative each gets 33 and the first gets 34.
     */
    public final void buildDeviceRows() {
        long newAllocation = 0, remainingQuota = 0;
        if (!VelraNexUtil.hasAnyQuota(mDevices)) {
            if (mQuotaType.equals(VelraNexQuotaTypeEnum.Relative)) {
                newAllocation = 100 / mDevices.size();
                remainingQuota = 100 - (mDevices.size() * newAllocation);
            } else {
                newAllocation = mTotalLimit / mDevices.size();
                remainingQuota = mTotalLimit - (mDevices.size() * newAllocation);
            }
        }

        for (final VelraNexDevice device : mDevices) {
            // A zero share (nothing to split, or a limit smaller than the device count) leaves
            // quotas as they are and only recomputes mOverAllocated.
            if (newAllocation > 0) {
                mOverAllocated = true;

                // The first device also takes the remainder of the split
                if (remainingQuota > 0) {
                    device.setQuota(newAllocation + remainingQuota);
                    remainingQuota = 0;
                } else {
                    device.setQuota(newAllocation);
                }
            } else {
                if (mQuotaType.equals(VelraNexQuotaTypeEnum.Relative)) {
                    mOverAllocated = VelraNexUtil.isQuotaEvenlySplit(mDevices, 100);
                } else {
                    mOverAllocated = VelraNexUtil.isQuotaEvenlySplit(mDevices, mTotalLimit);
                }
            }

            // The host is reloaded once per device, after that device's quota may have been set.
            mHost.reloadVelraNex();

            View dataRow = mInflater.inflate(R.layout.data_allocation_item, mDevicesContainer, false);
            TextView deviceName = (TextView) dataRow.findViewById(R.id.device_name);
            SeekBar deviceSeekBar = (SeekBar) dataRow.findViewById(R.id.device_allocation_seek_bar);
            final TextView deviceAllocation = (TextView) dataRow.findViewById(R.id.device_allocation_text);
            deviceName.setText(device.getDeviceFullName());
            mAllocatedTotal += device.getQuota();
            if (mQuotaType.equals(VelraNexQuotaTypeEnum.Relative)) {
                // Relative quotas are percentages, shown as that share of the limit: a quota of 25
                // on a limit L displays L / 4.
                deviceAllocation.setText(BinaryUnitType.byteCountToString(mHost.getContext(), (device.getQuota() * mTotalLimit) / 100, mDataUnit, 2));
                deviceSeekBar.setMax(100);
                deviceSeekBar.setProgress((int) device.getQuota());
                deviceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Progress the running total last accounted for; read when a drag starts and
                    // moved as changes are accepted.
                    int lastProgress;

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastProgress = seekBar.getProgress();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int oldProgress = lastProgress;
                        // The change is accepted only if the total stays within 100; otherwise the
                        // bar takes what is left, or holds still when nothing is left. With total
                        // 90 and lastProgress 20, a drag to 40 would give 110, so progress becomes
                        // 20 + 10 = 30 and the total becomes 100.
                        if (mAllocatedTotal + (progress - oldProgress) > 100) {
                            if (mAllocatedTotal < 100) {
                                progress = lastProgress + ((int) (100 - mAllocatedTotal));
                                lastProgress = progress;
                                mAllocatedTotal = 100;
                            } else {
                                progress = lastProgress;
                            }

                            // setProgress calls back into this method, and with lastProgress
                            // already updated the delta there is zero, so the total is not counted
                            // twice.
                            seekBar.setProgress(progress);
                        } else {
                            mAllocatedTotal = mAllocatedTotal + (progress - oldProgress);
                            lastProgress = progress;
                        }

                        // The label follows lastProgress, the accepted value, not the raw drag
                        // position.
                        deviceAllocation.setText(BinaryUnitType.byteCountToString(mHost.getContext(), (lastProgress * mTotalLimit) / 100, mDataUnit, 2));
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        long maxValue = 100;
                        long newQuota = seekBar.getProgress();
                        // Only here does the device's quota change; during the drag only the
                        // running total and the label move.
                        device.setQuota(newQuota);
                        mOverAllocated = VelraNexUtil.isQuotaEvenlySplit(mDevices, maxValue);
                        mHost.reloadVelraNex();
                        refreshSummary();
                        // Cleared so the next drag starts from the value read in
                        // onStartTrackingTouch.
                        lastProgress = 0;
                    }
                });
            } else {
                deviceAllocation.setText(BinaryUnitType.byteCountToString(mHost.getContext(), device.getQuota(), mDataUnit, 2));
                deviceSeekBar.setMax(mMaxSeekSteps);
                // Maps a byte quota to a bar position in proportion to the limit, rounding up: 3
                // units on a 10-unit limit with 21 steps gives ceil(6.3) = 7.
                deviceSeekBar.setProgress((int) Math.ceil(((float) device.getQuota() / mTotalLimit) * mMaxSeekSteps));
                deviceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Quota value, in bytes, that the running total last accounted for.
                    private long lastValue;

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        this.lastValue = device.getQuota();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressScaled, boolean fromUser) {
                        long newValue = progressScaled * mStepSize;

                        long delta = newValue - this.lastValue;

                        long tmpAllocation = mAllocatedTotal + delta;
                        // Same clamping as the Relative rows but in bytes: the device may take
                        // only what remains of mTotalLimit, and the bar is moved to the position
                        // matching the clamped value.
                        if (tmpAllocation > mTotalLimit) {
                            if (mAllocatedTotal < mTotalLimit) {
                                newValue = (mTotalLimit - mAllocatedTotal) + this.lastValue;
                                this.lastValue = newValue;
                                mAllocatedTotal = mTotalLimit;

                            } else {
                                newValue = this.lastValue;

                            }
                            progressScaled = (int) Math.ceil(((float) newValue / mTotalLimit) * mMaxSeekSteps);

                            // Calls back into onProgressChanged; with the total now at the limit,
                            // that call either accepts a zero delta or keeps lastValue, so the
                            // clamped value stands.
                            seekBar.setProgress(progressScaled);
                        } else {
                            mAllocatedTotal = tmpAllocation;
                            this.lastValue += delta;
                            newValue = this.lastValue;
                        }

                        deviceAllocation.setText(BinaryUnitType.byteCountToString(mHost.getContext(), newValue, mDataUnit, 2));
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The accepted value, not the bar position times mStepSize, becomes the
                        // quota.
                        long newQuota = this.lastValue;
                        long allocation = mTotalLimit;
                        device.setQuota(newQuota);

                        mOverAllocated = VelraNexUtil.isQuotaEvenlySplit(mDevices, allocation);
                        mHost.reloadVelraNex();
                        refreshSummary();
                        this.lastValue = 0;
                    }
                });
            }

            mDevicesContainer.addView(dataRow);
        }
    }

    /**
     * Shows the allocated and remaining amounts in the limit's units; for Relative the percentage
     * total is converted, so 60 percent of limit L shows 0.6 L allocated and 0.4 L remaining. The
     * flag passed on is true only while something is left to allocate.
     */
    public final void refreshSummary() {
        if (mQuotaType.equals(VelraNexQuotaTypeEnum.Relative)) {
            updateAllocatedText((mAllocatedTotal * mTotalLimit) / 100, mAllocatedTotal < 100);
            updateRemainingText(((100 - mAllocatedTotal) * mTotalLimit) / 100, mAllocatedTotal < 100);
        } else {
            updateAllocatedText(mAllocatedTotal, mAllocatedTotal < mTotalLimit);
            updateRemainingText(mTotalLimit - mAllocatedTotal, mAllocatedTotal < mTotalLimit);
        }
    }

    /**
     * Zeroing every quota makes buildDeviceRows fall back to the even split; the running total and
     * old rows are cleared first because buildDeviceRows adds to both.
     */
    public final void resetAllocations() {
        for (VelraNexDevice device : mDevices) {
            device.setQuota(0);
        }

        mAllocatedTotal = 0;

        mDevicesContainer.removeAllViews();
        buildDeviceRows();
        refreshSummary();
    }

    /**
     * While ok is true the text is drawn transparent, so the allocated amount shows, in
     * mAlertColor, only once the limit is fully used.
     */
    public final void updateAllocatedText(long used, boolean ok) {
        mAllocatedText.setText(String.format(getString(R.string.Allocated_Format),
                BinaryUnitType.byteCountToString(mHost.getContext(), used, mDataUnit, 2)));
        if (ok) {
            mAllocatedText.setTextColor(Color.TRANSPARENT);
        } else {
            mAllocatedText.setTextColor(mAlertColor);
        }
    }

    /**
     * Hides the remaining amount once nothing is left and shows it again when space frees up.
     */
    public final void updateRemainingText(long remainingBytes, boolean ok) {
        if (ok) {
            if (mRemainingText.getVisibility() == View.INVISIBLE) {
                mRemainingText.setVisibility(View.VISIBLE);
            }

            mRemainingText.setText(String.format(getString(R.string.Summary_BudgetRemainingAmount_Lowercase),
                    BinaryUnitType.byteCountToString(mHost.getContext(), remainingBytes, mDataUnit, 2)));
        } else {
            mRemainingText.setVisibility(View.INVISIBLE);
        }
    }
}

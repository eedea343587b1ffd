/*
 * Manages the zero-rated time slot page: a RecyclerView of slots with add and delete controls, an
 * empty-state container and an edit mode. Click listeners such as AddTimeSlotClickListener and
 * EditModeClickListener act directly on its public fields (timeSlots, adapter, controlsContainer
 * and the fade animations). Visibility follows the slot count: adding a slot calls
 * setSlotsVisible(true), and SlotItemAnimator calls setSlotsVisible(false) when the last removal
 * finishes. The fades also gate the buttons, disabling add and delete when a fade-out starts and
 * re-enabling them when a fade-in ends.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.util.ArrayList;

import app.plan.view.TimeSlotEditCallback;
import app.plan.view.ZeroRatedTimeCallback;
import app.plan.view.ZeroRatedView;
import app.ui.planner.ZeroRatedTimeAdapter;
import app.utils.ExpandAnimation;
import app.utils.HeightAnimation;
import app.utils.ZeroRatedTimeFormatter;

public class ZeroRatedTimeFragment extends BaseFragment implements ZeroRatedTimeCallback,
                                                                   TimeSlotEditCallback
{
    /**
     * Position at which new slots are inserted, which is the top of the list.
     */
    public static final int DEFAULT_INDEX = 0;
    public TextView addText;
    public TextView deleteText;
    public IcomoonIcon addIcon;
    public IcomoonIcon trashIcon;
    public RecyclerView slotsRecyclerView;
    public LinearLayout addContainer;
    public LinearLayout deleteContainer;
    public RelativeLayout controlsContainer;
    public ViewGroup noSlotsContainer;
    /**
     * Built in onViewCreated, so they are null until the view exists; both last 200 ms and keep
     * their end alpha.
     */
    public AlphaAnimation fadeInAnimation;
    public AlphaAnimation fadeOutAnimation;
    /**
     * Raw list of slot entries. AddTimeSlotClickListener inserts ZeroRatedSchedule items at
     * DEFAULT_INDEX, and SlotItemAnimator checks its size to detect the empty state.
     */
    public ArrayList timeSlots;
    /**
     * Starts true, so a first setSlotsVisible(true) changes no views, and only
     * setSlotsVisible(false) switches to the empty state.
     */
    public boolean slotsVisible = true;
    public ZeroRatedView listener;
    public View addFirstButton;
    public ZeroRatedTimeFormatter helper;
    public View divider;
    public FragmentActivity activity;
    /**
     * controlsAnimating is true from the start of a collapse until the start of the next expand,
     * and it decides which branch of setControlsVisible may run.
     */
    public boolean controlsAnimating;
    public boolean controlsRequested;
    public ZeroRatedTimeAdapter adapter;
    public ZeroRatedTimeSlot timeSlot;

    // ==============================================================
    // == lifecycle
    // ==============================================================

    public ZeroRatedTimeFragment()
    {
        this.controlsAnimating = false;
        this.controlsRequested = false;
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // Unchecked cast: a host that is not a ZeroRatedView fails attachment with
        // ClassCastException.
        this.listener = (ZeroRatedView) context;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState)
    {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.zero_rate_time, container, false);

        addFirstButton = rootView.findViewById(R.id.button_add_first);
        addText = rootView.findViewById(R.id.button_add);
        deleteText = rootView.findViewById(R.id.button_delete);
        slotsRecyclerView = rootView.findViewById(R.id.time_slots_container);
        noSlotsContainer = rootView.findViewById(R.id.no_time_slots_container);
        trashIcon = rootView.findViewById(R.id.ic_trash);
        addIcon = rootView.findViewById(R.id.ic_add);
        controlsContainer = rootView.findViewById(R.id.controls_container);
        divider = rootView.findViewById(R.id.divider);
        addContainer = rootView.findViewById(R.id.add_container);
        deleteContainer = rootView.findViewById(R.id.delete_container);

        helper = new ZeroRatedTimeFormatter(activity);

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // setFillAfter keeps faded views transparent after the 200 ms run until a fade-in is
        // started.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(
                new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Controls are disabled as soon as a fade-out starts and stay disabled
                        // until a fade-in ends.
                        addIcon.setEnabled(false);
                        addText.setEnabled(false);
                        trashIcon.setEnabled(false);
                        deleteText.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setAnimationListener(
                new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Re-enabled only at the end of the fade-in, so the buttons accept clicks
                        // once they are fully shown.
                        addIcon.setEnabled(true);
                        addText.setEnabled(true);
                        trashIcon.setEnabled(true);
                        deleteText.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
    }

    /**
     * With true, collapses the controls container from its measured height through HeightAnimation
     * toward GONE and fades the divider out. With false, expands the container and fades the
     * divider back in. Once an animation has started, each direction runs only from the opposite
     * state, so repeating a value starts no new animation.
     */
    public final void setControlsVisible(boolean visible)
    {
        if (visible)
        {
            if (!controlsAnimating)
            {
                HeightAnimation animation = new HeightAnimation(controlsContainer, View.GONE);
                animation.startHeight = controlsContainer.getMeasuredHeight();
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        controlsAnimating = true;
                        divider.startAnimation(fadeOutAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
                controlsContainer.startAnimation(animation);
            }
        }
        else
        {
            if (controlsAnimating)
            {
                final ExpandAnimation expandAnimation = new ExpandAnimation(controlsContainer);
                expandAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        controlsAnimating = false;
                        divider.startAnimation(fadeInAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
                controlsContainer.startAnimation(expandAnimation);
            }
        }
        // Recorded even when no animation starts, so it holds the caller's last request rather
        // than the container's state.
        controlsRequested = visible;
    }

    /**
     * Labels change on every call, but the adapter changes only when its editing flag differs; it
     * then records the mode, commits new slots and redraws all items. For example,
     * setEditMode(false) twice swaps the text both times but refreshes the adapter once.
     */
    public final void setEditMode(boolean editMode)
    {
        if (editMode)
        {
            deleteText.setText(getString(R.string.ZeroRatedTime_Done));
            // The add controls are hidden while editing, and the delete label reads as Done.
            addContainer.setVisibility(View.GONE);
        }
        else
        {
            deleteText.setText(getString(R.string.ZeroRatedTime_Delete));
            addContainer.setVisibility(View.VISIBLE);
        }
        ZeroRatedTimeAdapter timeAdapter = adapter;
        // Locking the adapter makes the check and update of editing a single step for any code
        // that locks the same adapter.
        synchronized (timeAdapter)
        {
            if (timeAdapter.editing != editMode)
            {
                timeAdapter.editing = editMode;
                timeAdapter.commitNewSlots();
                timeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches between the slot list with its delete controls and the empty-state container. Views
     * change only when the state flips, but slotsVisible is always set. Hiding also leaves edit
     * mode, so the adapter does not stay in editing with an empty list.
     */
    public final void setSlotsVisible(boolean visible)
    {
        if (visible != slotsVisible)
        {
            if (visible)
            {
                slotsRecyclerView.setVisibility(View.VISIBLE);
                noSlotsContainer.setVisibility(View.GONE);
                deleteContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                slotsRecyclerView.setVisibility(View.GONE);
                noSlotsContainer.setVisibility(View.VISIBLE);
                deleteContainer.setVisibility(View.GONE);
                setEditMode(false);
            }
        }
        slotsVisible = visible;
    }

    // ==============================================================
    // == private & internal classes
    // ==============================================================

    public final class SlotItemAnimator extends DefaultItemAnimator
    {
        public SlotItemAnimator()
        {
        }

        /**
         * Starts the holder's own toggle animation alongside the default add animation; holders
         * must be ZeroRatedTimeViewHolder or the cast fails.
         */
        @Override
        public final boolean animateAdd(RecyclerView.ViewHolder holder)
        {
            ((ZeroRatedTimeAdapter.ZeroRatedTimeViewHolder)
                    holder).animateToggleVisibility();
            return super.animateAdd(holder);
        }

        @Override
        public final void onRemoveFinished(RecyclerView.ViewHolder item)
        {
            super.onRemoveFinished(item);
            // When the last slot's removal animation finishes, the page switches to its empty
            // state, so the removal plays out before the list is hidden.
            if (timeSlots.size() == 0)
            {
                setSlotsVisible(false);
            }
        }
    }
}

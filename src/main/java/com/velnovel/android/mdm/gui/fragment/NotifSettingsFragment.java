/*
 * Lets the user edit up to three data-usage notification thresholds for the network type a
 * subclass returns from getCycleType. onCreateView loads the stored thresholds through
 * NotifThresholdDao, fills empty slots with "no limit" placeholders, and shows each one as a
 * number with an MB/GB switcher. Text edits, focus changes, key presses and switcher moves all
 * call saveThresholds, which re-reads all three inputs into the shared config. The confirm button
 * checks that no two thresholds repeat, persists them and pops the back stack; cancel pops without
 * persisting. The updating flag keeps the text watcher quiet while code writes text, and startTime
 * from onStart makes both buttons ignore clicks within 200 ms.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.LayoutIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.input.DecimalKeyListener;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao.NotifThreshold;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.types.UsageColumns;

import java.util.ArrayList;
import java.util.List;

public abstract class NotifSettingsFragment extends SherlockFragment
{
	/**
	 * The three slots being edited, in order. After onCreateView none is null, and a slot with
	 * bytes -1 and a null label means no limit.
	 */
	protected static class NotifConfig
	{
		NotifThresholdDao.NotifThreshold	firstThreshold;
		NotifThresholdDao.NotifThreshold	secondThreshold;
		NotifThresholdDao.NotifThreshold	thirdThreshold;
	}

	/**
	 * On gaining focus, forces the soft keyboard visible and clears the "no limit" placeholder so
	 * typing starts in an empty field, or else moves the cursor to the end. On losing focus,
	 * restores the placeholder if the field is empty and then re-reads all rows.
	 */
	private final class InputFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public final void onFocusChange(final View view, final boolean hasFocus)
		{
			EditText et = (EditText)view;
			int noLimits = StringIds.noLimit;
			if (hasFocus)
			{
				NotifSettingsFragment.this.activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				// Only the exact placeholder text is cleared; any other text, valid or not, stays
				// for the user to edit.
				if (et.getText().toString()
					.equals(NotifSettingsFragment.this.resources.getString(noLimits)))
				{
					et.setText(null);
				}
				else
				{
					int len = et.getText().toString().length();
					et.setSelection(len, len);
				}
			}
			else
			{
				// The placeholder is written back before saveThresholds runs, so an emptied field
				// both shows and stores no limit.
				if (TextUtils.isEmpty(et.getText()))
				{
					et.setText(NotifSettingsFragment.this.resources.getString(noLimits));
				}

				NotifSettingsFragment.this.saveThresholds();
			}
		}
	}

	/**
	 * Enter in a limit field or Back re-reads all rows. Back, or Enter while the third field has
	 * focus, then hides the keyboard and ends editing. Because && binds tighter than ||, Back is
	 * handled even when no limit field has focus.
	 */
	private final class InputKeyListener implements View.OnKeyListener
	{
		@Override
		public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent)
		{
			if ((NotifSettingsFragment.this.firstLimitInput.hasFocus()
				|| NotifSettingsFragment.this.secondLimitInput.hasFocus()
				|| NotifSettingsFragment.this.thirdLimitInput.hasFocus())
				&& keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)
			{
				NotifSettingsFragment.this.saveThresholds();
				if (keyCode == KeyEvent.KEYCODE_BACK || NotifSettingsFragment.this.thirdLimitInput.hasFocus())
				{
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.firstLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.secondLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.thirdLimitInput.getWindowToken(), 0);
					// Moving focus to focusHolder takes it off the inputs, so their focus
					// listeners run and any empty field gets its placeholder back.
					NotifSettingsFragment.this.focusHolder.requestFocus();
					return true;
				}
			}
			// Returning false lets the EditText handle the key normally, for example Enter in the
			// first or second field.
			return false;
		}
	}

	/**
	 * Re-reads all rows after each edit made by the user. The updating check matters because
	 * saveThresholds calls setText itself, and without it the watcher would call back into
	 * saveThresholds over and over.
	 */
	private final class InputTextWatcher implements TextWatcher
	{
		@Override
		public final void afterTextChanged(final Editable editable)
		{
			if (!NotifSettingsFragment.this.updating)
			{
				NotifSettingsFragment.this.saveThresholds();
			}
		}

		@Override
		public final void beforeTextChanged(final CharSequence chars, final int start,
			final int count, final int after)
		{
		}

		@Override
		public final void onTextChanged(final CharSequence chars, final int start,
			final int before, final int count)
		{
		}
	}

	/**
	 * Checks the three slots for repeated byte counts, then either warns with a toast or persists
	 * them and leaves the screen.
	 */
	private final class SaveClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(final View view)
		{
			// Ignore clicks that arrive right after the fragment was started.
			long deltaTime = System.currentTimeMillis() - startTime;
			// A click 150 ms after onStart gives deltaTime 150 and is ignored; one at 250 ms goes
			// through. A zero or negative delta is accepted, and so is any click before onStart,
			// since startTime -1 makes the delta very large.
			if ((deltaTime <= 0 || deltaTime >= 200))
			{
				// The list always has exactly three entries in slot order, with null for each slot
				// that has no label, so NotifThresholdDao.save receives the slot positions.
				boolean duplicates = false;
				List<NotifThreshold> thresholds = new ArrayList<NotifThreshold>();
				if (NotifSettingsFragment.this.config.firstThreshold.label != null)
				{
					thresholds.add(NotifSettingsFragment.this.config.firstThreshold);
				}
				else
				{
					thresholds.add(null);
				}
				if (NotifSettingsFragment.this.config.secondThreshold.label != null)
				{
					thresholds.add(NotifSettingsFragment.this.config.secondThreshold);
				}
				else
				{
					thresholds.add(null);
				}
				if (NotifSettingsFragment.this.config.thirdThreshold.label != null)
				{
					thresholds.add(NotifSettingsFragment.this.config.thirdThreshold);
				}
				else
				{
					thresholds.add(null);
				}

				// Compares each pair of non-null entries by byte count. For example, 1024 MB and 1
				// GB both give 1073741824 bytes and count as duplicates.
				for (int i = 0; i < thresholds.size(); i++)
				{
					NotifThreshold threshold1 = thresholds.get(i);
					if (threshold1 == null)
					{
						continue;
					}

					for (int j = i + 1; j < thresholds.size(); j++)
					{
						NotifThreshold threshold2 = thresholds.get(j);
						if (threshold2 == null)
						{
							continue;
						}

						if (threshold1.bytes == threshold2.bytes)
						{
							duplicates = true;
							// This leaves only the inner loop; the check on duplicates below stops
							// the outer loop too.
							break;
						}
					}

					if (duplicates)
					{
						break;
					}
				}

				// When duplicates are found, nothing is saved and the screen stays open so the
				// user can change a value.
				if (duplicates)
				{
					Toast.makeText(NotifSettingsFragment.this.context,
						NotifSettingsFragment.this.resources.getString(StringIds.duplicateThresholds),
						Toast.LENGTH_LONG).show();
				}
				else
				{
					// Saves under the current cycleType with the QUANTITY column. The keyboard is
					// hidden and focus moved off the inputs before the screen is popped.
					NotifThresholdDao.save(NotifSettingsFragment.this.context,
						NotifSettingsFragment.this.cycleType, thresholds, UsageColumns.QUANTITY);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.firstLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.secondLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.thirdLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.focusHolder.requestFocus();
					Analytics.settingsEvent.post();

					NotifSettingsFragment.this.getFragmentManager().popBackStack();
				}
			}
		}
	}

	/**
	 * Switching a row between MB and GB changes its byte count for the same typed number, so all
	 * rows are re-read. For example, "2" gives 2097152 bytes in MB and 2147483648 in GB.
	 */
	private final class UnitChangeListener implements PositionListener
	{
		@Override
		public final void onPositionChanged(final SwitchPosition switchPostion)
		{
			NotifSettingsFragment.this.saveThresholds();
		}
	}

	private Activity				activity;
	/**
	 * Created in onCreate and read and written by every listener and by saveThresholds.
	 */
	protected NotifConfig			config;
	private ContentResolver			contentResolver;
	private Context					context;
	/**
	 * Replaced by getCycleType at the start of each onCreateView; HOME is only the value before
	 * that.
	 */
	private NetworkType				cycleType		= NetworkType.HOME;
	EditText						firstLimitInput;
	private NotifSettingsFragmentHelper helper;
	private Resources				resources;
	EditText						secondLimitInput;
	private ScrollView				rootScroll;
	/**
	 * True while code is writing into the inputs, so InputTextWatcher skips the save it would
	 * otherwise trigger.
	 */
	private boolean					updating		= false;
	private InputTextWatcher		textWatcher		= new InputTextWatcher();
	EditText						thirdLimitInput;
	/**
	 * Stays -1 until onStart sets it; the 200 ms click guard measures from it.
	 */
	long startTime = -1;

	private Button				confirmButton;
	private Button				cancelButton;
	InputMethodManager				inputMethodManager;
	/**
	 * A view that takes focus when editing ends, so none of the limit inputs keeps it.
	 */
	View								focusHolder;
	private SwitcherView				firstUnitSwitcher;
	private SwitcherView				secondUnitSwitcher;
	private SwitcherView				thirdUnitSwitcher;
	private LinearLayout			firstLimitRow;
	private LinearLayout			secondLimitRow;
	private LinearLayout			thirdLimitRow;

	/**
	 * Runs before onCreateView in the fragment lifecycle, which relies on the config,
	 * contentResolver, resources and context set here.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.config = new NotifConfig();

		activity = this.getActivity();
		contentResolver = activity.getContentResolver();
		resources = activity.getResources();
		context = activity;

		CustomFonts.init();
	}

	/**
	 * Loads the stored thresholds, fills the config, wires the listeners and fonts, writes the
	 * starting text and switcher positions, and finally parses everything once through
	 * saveThresholds.
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		this.cycleType = this.getCycleType();

		this.rootScroll = (ScrollView) inflater.inflate(LayoutIds.notifSettings, container, false);
		// Consume all touches on the root so they do not reach the views below.
		View.OnTouchListener trap = new View.OnTouchListener()
		{
			@Override
			public final boolean onTouch(final View v, final MotionEvent event)
			{
				v.onTouchEvent(event);
				return true;
			}
		};
		rootScroll.setOnTouchListener(trap);

		DataFormatter.format(rootScroll.findViewById(ViewIds.header));

		// A null result is treated like an empty list, so all three slots become placeholders.
		List<NotifThreshold> thresholdsList = NotifThresholdDao.load(this.contentResolver,
			this.cycleType);

		int thresholdSize = 0;

		if (thresholdsList != null)
		{
			thresholdSize = thresholdsList.size();
		}

		config.firstThreshold = null;
		config.secondThreshold = null;
		config.thirdThreshold = null;

		if (thresholdsList != null)
		{
			// Only the first three stored thresholds fill slots; any further entries are ignored.
			for (int i = 0; i < thresholdsList.size(); i++)
			{
				switch (i)
				{
					case 0:
						config.firstThreshold = thresholdsList.get(i);
						break;
					case 1:
						config.secondThreshold = thresholdsList.get(i);
						break;
					case 2:
						config.thirdThreshold = thresholdsList.get(i);
						break;
					default:
						break;
				}
			}
		}

		// Each slot without a stored threshold becomes a no-limit placeholder (bytes -1, label
		// null, disabled), so the code below never dereferences a null slot.
		if (config.firstThreshold == null)
		{
			config.firstThreshold = new NotifThreshold();
			config.firstThreshold.limitType = UsageColumns.QUANTITY;
			config.firstThreshold.bytes = -1;
			config.firstThreshold.label = null;
			config.firstThreshold.enabled = false;
		}
		if (config.secondThreshold == null)
		{
			config.secondThreshold = new NotifThreshold();
			config.secondThreshold.limitType = UsageColumns.QUANTITY;
			config.secondThreshold.bytes = -1;
			config.secondThreshold.label = null;
			config.secondThreshold.enabled = false;
		}
		if (config.thirdThreshold == null)
		{
			config.thirdThreshold = new NotifThreshold();
			config.thirdThreshold.limitType = UsageColumns.QUANTITY;
			config.thirdThreshold.bytes = -1;
			config.thirdThreshold.label = null;
			config.thirdThreshold.enabled = false;
		}

		this.helper = NotifSettingsFragmentHelper.create(this.activity, this.resources,
			this, rootScroll, this.cycleType);

		this.inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.focusHolder = rootScroll.findViewById(ViewIds.focusHolder);
		this.confirmButton = (Button)rootScroll.findViewById(ViewIds.confirmButton);
		this.cancelButton = (Button)rootScroll.findViewById(ViewIds.cancelButton);
		this.firstUnitSwitcher = (SwitcherView) rootScroll.findViewById(ViewIds.firstUnitSwitcher);
		this.secondUnitSwitcher = (SwitcherView) rootScroll.findViewById(ViewIds.secondUnitSwitcher);
		this.thirdUnitSwitcher = (SwitcherView) rootScroll.findViewById(ViewIds.thirdUnitSwitcher);
		this.firstLimitRow = (LinearLayout)rootScroll.findViewById(ViewIds.firstLimitRow);
		this.secondLimitRow = (LinearLayout)rootScroll.findViewById(ViewIds.secondLimitRow);
		this.thirdLimitRow = (LinearLayout)rootScroll.findViewById(ViewIds.thirdLimitRow);

		this.firstLimitInput = (EditText)rootScroll.findViewById(ViewIds.firstLimitInput);
		this.secondLimitInput = (EditText)rootScroll.findViewById(ViewIds.secondLimitInput);
		this.thirdLimitInput = (EditText)rootScroll.findViewById(ViewIds.thirdLimitInput);
		this.confirmButton.setOnClickListener(new SaveClickListener());
		// Cancel uses the same 200 ms guard as confirm but never calls NotifThresholdDao.save, so
		// edits held only in config are discarded.
		this.cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(final View arg0)
			{
				if (NotifSettingsFragment.this.isStartTimeElapsed())
				{
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.firstLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.secondLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.inputMethodManager.hideSoftInputFromWindow(
						NotifSettingsFragment.this.thirdLimitInput.getWindowToken(), 0);
					NotifSettingsFragment.this.focusHolder.requestFocus();

					NotifSettingsFragment.this.getFragmentManager().popBackStack();
				}
			}
		});
		this.firstUnitSwitcher.setLabels(
			NotifSettingsFragment.this.resources.getString(StringIds.megabytes),
			NotifSettingsFragment.this.resources.getString(StringIds.gigabytes));
		this.firstUnitSwitcher
			.setBackgrounds(
				DrawableIds.switcherLeftOn,
				DrawableIds.switcherLeftOff,
				DrawableIds.switcherRightOn,
				DrawableIds.switcherRightOff);
		// This starting position is overwritten further down, once the stored byte counts are
		// shown.
		this.firstUnitSwitcher.setPosition(SwitchPosition.LEFT);
		this.firstUnitSwitcher.setPositionListener(new UnitChangeListener());
		this.secondUnitSwitcher.setLabels(
			NotifSettingsFragment.this.resources.getString(StringIds.megabytes),
			NotifSettingsFragment.this.resources.getString(StringIds.gigabytes));
		this.secondUnitSwitcher
			.setBackgrounds(
				DrawableIds.switcherLeftOn,
				DrawableIds.switcherLeftOff,
				DrawableIds.switcherRightOn,
				DrawableIds.switcherRightOff);
		this.secondUnitSwitcher.setPosition(SwitchPosition.LEFT);
		this.secondUnitSwitcher.setPositionListener(new UnitChangeListener());
		this.thirdUnitSwitcher.setLabels(
			NotifSettingsFragment.this.resources.getString(StringIds.megabytes),
			NotifSettingsFragment.this.resources.getString(StringIds.gigabytes));
		this.thirdUnitSwitcher
			.setBackgrounds(
				DrawableIds.switcherLeftOn,
				DrawableIds.switcherLeftOff,
				DrawableIds.switcherRightOn,
				DrawableIds.switcherRightOff);
		this.thirdUnitSwitcher.setPosition(SwitchPosition.LEFT);
		this.thirdUnitSwitcher.setPositionListener(new UnitChangeListener());

		// Tapping anywhere in the row focuses its input and asks for the keyboard; the second and
		// third rows repeat this wiring.
		this.firstLimitRow.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(final View arg0)
			{
				NotifSettingsFragment.this.firstLimitInput.requestFocus();
				NotifSettingsFragment.this.inputMethodManager.showSoftInput(
					NotifSettingsFragment.this.firstLimitInput, 0);
			}
		});
		this.firstLimitInput.setOnKeyListener(new InputKeyListener());
		this.firstLimitInput.setKeyListener(new DecimalKeyListener());
		this.firstLimitInput.setOnFocusChangeListener(new InputFocusListener());
		this.firstLimitInput.addTextChangedListener(textWatcher);
		this.secondLimitRow.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(final View arg0)
			{
				NotifSettingsFragment.this.secondLimitInput.requestFocus();
				NotifSettingsFragment.this.inputMethodManager.showSoftInput(
					NotifSettingsFragment.this.secondLimitInput, 0);
			}
		});
		this.secondLimitInput.setOnKeyListener(new InputKeyListener());
		this.secondLimitInput.setKeyListener(new DecimalKeyListener());
		this.secondLimitInput.setOnFocusChangeListener(new InputFocusListener());
		this.secondLimitInput.addTextChangedListener(textWatcher);
		this.thirdLimitRow.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(final View arg0)
			{
				NotifSettingsFragment.this.thirdLimitInput.requestFocus();
				NotifSettingsFragment.this.inputMethodManager.showSoftInput(
					NotifSettingsFragment.this.thirdLimitInput, 0);
			}
		});
		this.thirdLimitInput.setOnKeyListener(new InputKeyListener());
		this.thirdLimitInput.setKeyListener(new DecimalKeyListener());
		this.thirdLimitInput.setOnFocusChangeListener(new InputFocusListener());
		this.thirdLimitInput.addTextChangedListener(textWatcher);

		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.title));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.cancelButton));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.confirmButton));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.firstLimitLabel));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.firstLimitCaption));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.firstLimitInput));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.firstLimitHint));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.secondLimitLabel));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.secondLimitCaption));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.secondLimitInput));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.secondLimitHint));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.thirdLimitLabel));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.thirdLimitCaption));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.thirdLimitInput));
		CustomFonts.applyFont((TextView)rootScroll
			.findViewById(ViewIds.thirdLimitHint));

		// Set before the setText calls below so that the text watcher does not save half-filled
		// rows.
		this.updating = true;

		// A negative byte count marks no limit, so the placeholder text is shown with the switcher
		// on MB.
		if (config.firstThreshold.bytes < 0)
		{
			this.firstLimitInput.setText(
				this.resources.getString(StringIds.noLimit));
			this.firstUnitSwitcher.setPosition(SwitchPosition.LEFT);
		}
		else
		{
			this.firstLimitInput.setText(
				DataFormatter.formatBytes(this.context, config.firstThreshold.bytes, false));
			// Values under 1073741824 bytes put the switcher on the left (MB) and larger ones on
			// the right (GB). For example, 524288000 bytes gives LEFT and 2147483648 gives RIGHT.
			if (config.firstThreshold.bytes < 1073741824L)
			{
				this.firstUnitSwitcher.setPosition(SwitchPosition.LEFT);
			}
			else
			{
				this.firstUnitSwitcher.setPosition(SwitchPosition.RIGHT);
			}
		}

		// Same rule as the first row, applied to the second slot and switcher.
		if (config.secondThreshold.bytes < 0)
		{
			this.secondLimitInput.setText(
				this.resources.getString(StringIds.noLimit));
			this.secondUnitSwitcher.setPosition(SwitchPosition.LEFT);
		}
		else
		{
			this.secondLimitInput.setText(
				DataFormatter.formatBytes(this.context, config.secondThreshold.bytes, false));
			if (config.secondThreshold.bytes < 1073741824L)
			{
				this.secondUnitSwitcher.setPosition(SwitchPosition.LEFT);
			}
			else
			{
				this.secondUnitSwitcher.setPosition(SwitchPosition.RIGHT);
			}
		}

		// Same rule as the first row, applied to the third slot and switcher.
		if (config.thirdThreshold.bytes < 0)
		{
			this.thirdLimitInput.setText(
				this.resources.getString(StringIds.noLimit));
			this.thirdUnitSwitcher.setPosition(SwitchPosition.LEFT);
		}
		else
		{
			this.thirdLimitInput.setText(
				DataFormatter.formatBytes(this.context, config.thirdThreshold.bytes, false));
			if (config.thirdThreshold.bytes < 1073741824L)
			{
				this.thirdUnitSwitcher.setPosition(SwitchPosition.LEFT);
			}
			else
			{
				this.thirdUnitSwitcher.setPosition(SwitchPosition.RIGHT);
			}
		}

		this.updating = false;

		// One pass re-parses the displayed text with the chosen units, so from here on config
		// matches what the screen shows.
		this.saveThresholds();

		return this.rootScroll;
	}

	/**
	 * Recorded on every start, so the click guard also applies after the fragment returns to the
	 * foreground.
	 */
	@Override
	public void onStart()
	{
		startTime = System.currentTimeMillis();
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Same 200 ms rule as in SaveClickListener: true when at least 200 ms have passed since
	 * onStart, or when the delta is zero or negative.
	 */
	private boolean isStartTimeElapsed()
	{
		long deltaTime = System.currentTimeMillis() - startTime;
		if (deltaTime <= 0 || deltaTime >= 200)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gives the network type whose thresholds this screen loads and saves.
	 */
	protected abstract NetworkType getCycleType();

	/**
	 * Parses each input into its config slot using its switcher's unit; nothing is persisted here.
	 * The updating flag stays set throughout because the setText calls below would otherwise
	 * re-enter through the text watcher.
	 */
	@SuppressWarnings("boxing")
	protected final void saveThresholds()
	{
		this.updating = true;

		{
			// BEGIN: First line.

			int cursorPosition = this.firstLimitInput.getSelectionStart();
			// Commas become dots, so "1,5" parses as 1.5.
			String firstLimitString = this.firstLimitInput.getText().toString()
				.replaceAll(",", ".");
			boolean undefinedLimit = false;
			double firstLimitFloat = 0;
			if (!TextUtils.isEmpty(firstLimitString))
			{
				try
				{
					firstLimitFloat = Double.parseDouble(firstLimitString);
					// Zero and negative numbers are treated as no limit, just like empty or
					// unparseable text.
					if (firstLimitFloat <= 0)
					{
						undefinedLimit = true;
					}
					else
					{
						// The label is built from the parsed double, so "2" becomes "2.0 MB" and
						// "1,5" on MB becomes "1.5 MB" with 1572864 bytes.
						config.firstThreshold.label = String.valueOf(firstLimitFloat);
						if (this.firstUnitSwitcher.getPosition() == SwitchPosition.LEFT)
						{
							config.firstThreshold.label += " MB";
							firstLimitFloat *= 1048576.0;
						}
						else
						{
							config.firstThreshold.label += " GB";
							firstLimitFloat *= 1073741824.0;
						}
						// The cast truncates, so 0.3 MB gives 314572.8 and is stored as 314572
						// bytes.
						config.firstThreshold.bytes = (long)firstLimitFloat;
					}
				}
				catch (NumberFormatException nfe)
				{
					undefinedLimit = true;
				}
			}
			else
			{
				undefinedLimit = true;
			}
			// A focused field with unusable text keeps that text so the user can keep typing, but
			// its slot is reset to no limit. An unfocused field with unusable text gets the
			// placeholder written back.
			if (!undefinedLimit || this.firstLimitInput.hasFocus())
			{
				if (undefinedLimit)
				{
					config.firstThreshold.bytes = -1;
					config.firstThreshold.label = null;
				}
				this.firstLimitInput.setSelection(cursorPosition, cursorPosition);
			}
			else
			{
				config.firstThreshold.bytes = -1;
				config.firstThreshold.label = null;
				this.firstLimitInput.setText(
					this.resources.getString(StringIds.noLimit));
			}

			// END: First line.
		}

		{
			// BEGIN: Second line.

			int cursorPosition = this.secondLimitInput.getSelectionStart();
			// The second row follows the same parse, unit and focus rules as the first, using the
			// second switcher.
			String secondLimitString = this.secondLimitInput.getText().toString()
				.replaceAll(",", ".");
			boolean undefinedLimit = false;
			double secondLimitFloat = 0;
			if (!TextUtils.isEmpty(secondLimitString))
			{
				try
				{
					secondLimitFloat = Double.parseDouble(secondLimitString);
					if (secondLimitFloat <= 0)
					{
						undefinedLimit = true;
					}
					else
					{
						config.secondThreshold.label = String.valueOf(secondLimitFloat);
						if (this.secondUnitSwitcher.getPosition() == SwitchPosition.LEFT)
						{
							config.secondThreshold.label += " MB";
							secondLimitFloat *= 1048576.0;
						}
						else
						{
							config.secondThreshold.label += " GB";
							secondLimitFloat *= 1073741824.0;
						}
						config.secondThreshold.bytes = (long)secondLimitFloat;
					}
				}
				catch (NumberFormatException nfe)
				{
					undefinedLimit = true;
				}
			}
			else
			{
				undefinedLimit = true;
			}

			// While the second field has focus, invalid text stays visible but the slot is cleared
			// to bytes -1 and a null label.
			if (!undefinedLimit || this.secondLimitInput.hasFocus())
			{
				if (undefinedLimit)
				{
					config.secondThreshold.bytes = -1;
					config.secondThreshold.label = null;
				}
				this.secondLimitInput.setSelection(cursorPosition, cursorPosition);
			}
			else
			{
				config.secondThreshold.bytes = -1;
				config.secondThreshold.label = null;
				this.secondLimitInput.setText(
					this.resources.getString(StringIds.noLimit));
			}

			// END: Second line.
		}

		{
			// BEGIN: Third line.

			int cursorPosition = this.thirdLimitInput.getSelectionStart();
			// The third row follows the same parse, unit and focus rules as the first, using the
			// third switcher.
			String thirdLimitString = this.thirdLimitInput.getText().toString()
				.replaceAll(",", ".");
			boolean undefinedLimit = false;
			double thirdLimitFloat = 0;
			if (!TextUtils.isEmpty(thirdLimitString))
			{
				try
				{
					thirdLimitFloat = Double.parseDouble(thirdLimitString);
					if (thirdLimitFloat <= 0)
					{
						undefinedLimit = true;
					}
					else
					{
						config.thirdThreshold.label = String.valueOf(thirdLimitFloat);
						if (this.thirdUnitSwitcher.getPosition() == SwitchPosition.LEFT)
						{
							config.thirdThreshold.label += " MB";
							thirdLimitFloat *= 1048576.0;
						}
						else
						{
							config.thirdThreshold.label += " GB";
							thirdLimitFloat *= 1073741824.0;
						}
						config.thirdThreshold.bytes = (long)thirdLimitFloat;
					}
				}
				catch (NumberFormatException nfe)
				{
					undefinedLimit = true;
				}
			}
			else
			{
				undefinedLimit = true;
			}

			// While the third field has focus, invalid text stays visible but the slot is cleared;
			// otherwise the placeholder replaces it.
			if (!undefinedLimit || this.thirdLimitInput.hasFocus())
			{
				if (undefinedLimit)
				{
					config.thirdThreshold.bytes = -1;
					config.thirdThreshold.label = null;
				}
				this.thirdLimitInput.setSelection(cursorPosition, cursorPosition);
			}
			else
			{
				config.thirdThreshold.bytes = -1;
				config.thirdThreshold.label = null;
				this.thirdLimitInput.setText(
					this.resources.getString(StringIds.noLimit));
			}

			// END: Third line.
		}

		// Cleared only after all three rows are written, so edits made by the user trigger saves
		// again.
		this.updating = false;
	}
}

/*
 * Drives the studio clock strip: one plain wall clock in the free version, or four configurable
 * clocks in the pro version. init picks the layout from the purchase state. startClocks then
 * refreshes every visible clock on a half-second Handler loop until stopClock, and each pro clock
 * formats its text according to the mode stored in its ClockModel. Long-pressing a pro clock opens
 * a settings popover that changes that model's mode or countdown target. The models are saved to
 * and loaded from preferences under the same tags that identify the clock views.
 */
package com.seltaren.ijinglelibrary.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.CommonMethods;
import com.seltaren.ijinglelibrary.engine.FacebookManager;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.interfaces.StudioClocksInterface;
import com.seltaren.ijinglelibrary.model.ClockModel;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.FontTextView;
import com.seltaren.ijinglelibrary.widget.PopoverView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioClocks {
	/**
	 * Multiplier applied to the clock text size; a 40px font becomes 32px.
	 */
	private static final float SCALE_FONT_SIZE_FACTOR = 0.8f;
	/**
	 * Refresh interval of the clock loop in milliseconds, so each clock updates twice a second.
	 */
	private static final long DELAY_PERIOD = 500;
	private static final int COUNT_TO_CHANGE = 12;
	/**
	 * Step that the plus and minus buttons add to or remove from a countdown target: one minute in
	 * milliseconds.
	 */
	private static final int COUNTDOWN_INCREMENT_VAL = 60000;
	private static final String STUDIO_CLOCKS_SKU = "studio_clocks_sku";
	/**
	 * Index i ties together clocks[i], the view tag of that clock, its key in clockSettings and
	 * its preferences key.
	 */
	private static final String[] tags = { "clock1", "clock2", "clock3", "clock4" };
	/**
	 * Clock modes, stored in each ClockModel and also used as the tags of the popover's mode
	 * items.
	 */
	public static final int SET_HOUR_COUNTDOWN = 1;
	public static final int SET_COUNTDOWN_TIMER = 2;
	public static final int SET_COUNTER_TIME = 3;
	public static final int SET_STUDIO_CLOCK = 0;
	public static final int SET_NONE = 4;
	private FontTextView clock1;
	private LayoutInflater mInflater;
	private ViewGroup clocksLayout;
	private boolean isStarted = true;
	private boolean isEnabled = false; // pro version available
	private StudioClocksInterface mListener;
	/**
	 * One model per tag, filled only by showStudioClocksPro; it stays empty in the free version.
	 */
	private Map<String, ClockModel> clockSettings = new HashMap<String, ClockModel>();
	private TextView[] clocks = new TextView[4];
	private int counter = 0;

	/**
	 * Must run before startClocks, since it creates the views the loop writes to and sets the
	 * listener that receives the free clock's click.
	 */
	public void init(ViewGroup mainView, StudioClocksInterface listener) {
		isEnabled = Purchases.isProVersion();
		mListener = listener;
		mInflater = LayoutInflater.from(mainView.getContext());
		clocksLayout = (ViewGroup) mainView.findViewById(R.id.studio_clocks_layout);
		// Pro users go straight to the four-clock layout; everyone else gets the single free
		// clock, whose click is handed to the listener.
		if (Purchases.isProVersion()) {
			showStudioClocksPro();
		} else {
			mInflater.inflate(R.layout.studio_clocks_free, clocksLayout, true);
			clock1 = (FontTextView) clocksLayout.findViewById(R.id.clock1);
			clock1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onFreeClockClick();
				}
			});
			// Shrinks the free clock's text by SCALE_FONT_SIZE_FACTOR only when its custom font
			// was applied.
			if (clock1.isFontApplied()) {
				float size = clock1.getTextSize();
				clock1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SCALE_FONT_SIZE_FACTOR);
			}
		}
	}

	/**
	 * Each tick reads every clock's mode afresh, so a mode change made in the popover shows up
	 * within half a second.
	 */
	public void startClocks() {
		isStarted = true;
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Date date = new Date();
					// isEnabled decides which views the tick writes to; it comes from the purchase
					// state in init or is set by enableStudioClocks.
					if (!isEnabled) {
						date.getSeconds();
						clock1.setText(getCurrentTime(date));
					} else {
						for (int i = 0; i < clocks.length; i++) {
							if (clockSettings.containsKey(tags[i])) {
								final TextView c = clocks[i];
								final ClockModel model = clockSettings.get(tags[i]);
								switch (clockSettings.get(tags[i]).getClockSet()) {
								case SET_STUDIO_CLOCK:
									c.setSelected(true);
									c.setText(getCurrentTime(date));
									break;
								case SET_HOUR_COUNTDOWN:
									c.setSelected(true);
									c.setText(getTimeUntileNextHour(date));
									break;
								case SET_COUNTDOWN_TIMER:
									c.setSelected(true);
									c.setText(getCountDownTime(date, model));
									break;
								// The reset listener is re-attached on every tick while the clock
								// is in counter mode, so tapping the clock zeroes its counter.
								case SET_COUNTER_TIME:
									c.setSelected(true);
									c.setText(getCounterTimer(model));
									c.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											model.resetCounter();
										}
									});
									break;
								// A clock with no mode is only deselected; its text keeps whatever
								// was last written to it.
								case SET_NONE:
									c.setSelected(false);
									break;
								default:
									break;
								}
							}
						}
					}
					// Re-posting only while isStarted lets stopClock end the loop at the next
					// tick. An exception thrown above skips this re-post, so ticking also ends in
					// that case.
					if (isStarted) {
						handler.postDelayed(this, DELAY_PERIOD);
					}
				} catch (Exception e) {
					Log.e("IJIGLE", e.toString());
				}
			}
		});
	}

	public void stopClock() {
		isStarted = false;
	}

	/**
	 * Persists the unlocked state under the studio clocks product key but does not change the
	 * views, so callers follow up with showStudioClocksPro, as checkLikes does.
	 */
	public void enableStudioClocks() {
		isEnabled = true;
		SavePref.addUserProduct(STUDIO_CLOCKS_SKU, isEnabled);
	}

	/**
	 * Builds default models (clock1 shows wall time, clock2 time to the next hour, clock3 and
	 * clock4 are off), lets saved preferences overwrite them, then replaces whatever layout is
	 * shown with the pro one.
	 */
	public void showStudioClocksPro() {
		ClockModel model1 = new ClockModel(tags[0]);
		model1.setClockSettings(SET_STUDIO_CLOCK);
		clockSettings.put(model1.getTag(), model1);
		ClockModel model2 = new ClockModel(tags[1]);
		model2.setClockSettings(SET_HOUR_COUNTDOWN);
		clockSettings.put(model2.getTag(), model2);
		ClockModel model3 = new ClockModel(tags[2]);
		model3.setClockSettings(SET_NONE);
		clockSettings.put(model3.getTag(), model3);
		ClockModel model4 = new ClockModel(tags[3]);
		model4.setClockSettings(SET_NONE);
		clockSettings.put(model4.getTag(), model4);
		// The defaults must already be in the map, because getSettingsFromPref only updates models
		// it finds there.
		getSettingsFromPref();
		clocksLayout.removeAllViews();
		inflateStudioClocksPro();
	}

	/**
	 * The tag set on each view is how the long-press popover finds that clock's model.
	 */
	public void inflateStudioClocksPro() {
		mInflater.inflate(R.layout.studio_clocks_pro, clocksLayout, true);
		clocks[0] = (TextView) clocksLayout.findViewById(R.id.clock1);
		clocks[1] = (TextView) clocksLayout.findViewById(R.id.clock2);
		clocks[2] = (TextView) clocksLayout.findViewById(R.id.clock3);
		clocks[3] = (TextView) clocksLayout.findViewById(R.id.clock4);
		for (int i = 0; i < clocks.length; i++) {
			FontTextView tv = (FontTextView) clocks[i];
			tv.setOnLongClickListener(onLongClick);
			tv.setTag(tags[i]);
			// Unlike the free clock, the pro clocks are shrunk when their font was not applied.
			if (!tv.isFontApplied()) {
				float size = tv.getTextSize();
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SCALE_FONT_SIZE_FACTOR);
			}
		}
	}

	/**
	 * Asks Facebook whether the user likes the page: a like enables the pro studio clocks and shows
	 * them, otherwise the like-us dialog is shown.
	 */
	public void checkLikes(final Context context) {
		FacebookManager.checkLikes(new FacebookManager.FacebookManagerLikeListener() {
			@Override
			public void onLikeCheck(boolean like) {
				if (like) {
					enableStudioClocks();
					showStudioClocksPro();
					showSuccessDialog(context);
				} else {
					showLikeUsDialog(context);
				}
			}
		});
	}

	/**
	 * show the studio clocks warning dialog
	 * 
	 * @param context
	 *            context
	 */
	public void showWarning(Context context) {
		String title = context.getString(R.string.studio_clocks_dialog_warning_title);
		String message = context.getString(R.string.studio_clocks_dialog_warning_message);
		DialogUtils.showAlertDialog(title, message, context);
	}

	public void showSuccessDialog(Context context) {
		String title = context.getString(R.string.studio_clocks_dialog_success_title);
		String message = context.getString(R.string.studio_clocks_dialog_success_messages);
		DialogUtils.showAlertDialog(title, message, context);
	}

	public void showLikeUsDialog(Context context) {
		String title = context.getString(R.string.studio_clocks_dialog_like_us_title);
		String message = context.getString(R.string.studio_clocks_dialog_like_us_message);
		DialogUtils.showConfirmDialog(title, message, context, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FacebookManager.likeUs(v.getContext());

			}
		}, null, "like us", "cancel");

	}

	private String getCurrentTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * Worked: at 14:45:30, minutes is 14 and sec is 30, giving 00:14:30. At 14:45:00, sec 60 rolls
	 * to 0 and minutes to 15, giving 00:15:00. At 14:00:00 both roll over, giving 01:00:00.
	 */
	private String getTimeUntileNextHour(Date date) {
		int minutes = 59 - date.getMinutes();
		int sec = 60 - date.getSeconds();
		String sHours = "00";
		if (sec == 60) {
			sec = 0;
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			sHours = "01";
		}
		String sMinutes = minutes < 10 ? "0" + minutes : minutes + "";
		String sSec = sec < 10 ? "0" + sec : sec + "";
		return sHours + ":" + sMinutes + ":" + sSec;
	}

	/**
	 * Once the target time has passed, the clock shows zero and its model switches to SET_NONE, so
	 * the next tick deselects it.
	 */
	private String getCountDownTime(Date date, ClockModel model) {
		long milli = model.getTimeToCountDown() - date.getTime();
		if (milli < 0) {
			milli = 0;
			model.setClockSettings(SET_NONE);
		}
		return Utilities.milisecondsToTime(milli, 4);
	}

	private String getCounterTimer(ClockModel model) {
		return Utilities.milisecondsToTime(model.getCounterTime(), 4);
	}

	/**
	 * Shifts the countdown target by withVal milliseconds, stores it in the model and returns the
	 * target as HH:mm. Worked: with now at 10:00, a target of 10:30 and withVal -60000 gives
	 * 10:29. A target of tomorrow 09:59:30 plus one minute passes the 24-hour limit and becomes
	 * today 10:00:30.
	 */
	public String updateCountDownTime(ClockModel model, long withVal) {
		// if the new target time is already past, count down to the next midnight
		long to = 0;
		Date date = new Date();
		if (model.getTimeToCountDown() + withVal < date.getTime()) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			to = c.getTimeInMillis();
		} else {
			to = model.getTimeToCountDown() + withVal;
		}
		// keep the target within the next 24 hours
		if (to > date.getTime() + 86400000) {
			to = to - 86400000;
		}
		model.setTimeToCountdown(to);
		Date toDate = new Date(to);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return sdf.format(toDate);
	}

	/**
	 * The popover is attached to the view three levels above the clock and sized to the suggested
	 * popup width and half the screen height.
	 */
	private void showPopUp(View anchor) {
		ViewGroup parent = (ViewGroup) anchor.getParent().getParent().getParent();
		final PopoverView editPopup = new PopoverView(anchor.getContext(), R.layout.popup_body_action, R.layout.studio_clocks_popup);
		editPopup.setContentSizeForViewInPopover(new Point(CommonMethods.getPopupSuggesteWidth(), Constants.screenHeight / 2));
		editPopup.showPopoverFromRectInViewGroup(parent, PopoverView.getFrameForView(anchor), 1, true);
		editPopup.setTitle("Clock settings");
		editPopup.setListener(null);

		// The anchor's tag was set in inflateStudioClocksPro, so this finds the model of the clock
		// that was long-pressed.
		String tagAnchor = (String) anchor.getTag();
		final ClockModel model = clockSettings.get(tagAnchor);
		final TextView textView1 = (TextView) editPopup.getContentView().findViewById(R.id.textView1);
		final TextView textView2 = (TextView) editPopup.getContentView().findViewById(R.id.textView2);
		final TextView textView3 = (TextView) editPopup.getContentView().findViewById(R.id.textView3);
		final TextView textView4 = (TextView) editPopup.getContentView().findViewById(R.id.textView4);
		final TextView countdownTime = (TextView) editPopup.getContentView().findViewById(R.id.time);
		countdownTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.resetTimeToCountDown();
				countdownTime.setText(updateCountDownTime(model, 0));
			}
		});
		final View addBtn = editPopup.getContentView().findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countdownTime.setText(updateCountDownTime(model, COUNTDOWN_INCREMENT_VAL));
			}
		});
		// Holding plus keeps adding a minute for as long as the button stays pressed; holding
		// minus does the same backwards.
		addBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				autoIncrease(COUNTDOWN_INCREMENT_VAL, v, countdownTime, model);
				return true;
			}
		});

		final View minusBtn = editPopup.getContentView().findViewById(R.id.minus_btn);
		minusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countdownTime.setText(updateCountDownTime(model, -COUNTDOWN_INCREMENT_VAL));
			}
		});

		minusBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				autoIncrease(-COUNTDOWN_INCREMENT_VAL, v, countdownTime, model);
				return true;
			}
		});
		// Marks the model's current mode; the countdown controls are enabled only for the
		// countdown mode.
		switch (model.getClockSet()) {
		case SET_STUDIO_CLOCK:
			textView1.setSelected(true);
			break;
		case SET_HOUR_COUNTDOWN:
			textView2.setSelected(true);
			break;
		case SET_COUNTDOWN_TIMER:
			countdownTime.setText(updateCountDownTime(model, 0));
			countdownTime.setAlpha(1f);
			countdownTime.setEnabled(true);
			addBtn.setAlpha(1f);
			addBtn.setEnabled(true);
			minusBtn.setAlpha(1f);
			minusBtn.setEnabled(true);
			textView3.setSelected(true);
			break;
		case SET_COUNTER_TIME:
			textView4.setSelected(true);
			break;
		default:
			break;
		}

		View.OnClickListener onPopupItemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView1.setSelected(false);
				textView2.setSelected(false);
				textView3.setSelected(false);
				textView4.setSelected(false);
				v.setSelected(true);
				// The mode comes from the item's Integer tag set below. The listeners read it at
				// click time, so setting the tags after creating the listener works.
				int op = (Integer) v.getTag();
				model.setClockSettings(op);
				switch (op) {
				case SET_COUNTDOWN_TIMER:
					countdownTime.setText(updateCountDownTime(model, 0));
					countdownTime.setAlpha(1f);
					countdownTime.setEnabled(true);
					addBtn.setAlpha(1f);
					addBtn.setEnabled(true);
					minusBtn.setAlpha(1f);
					minusBtn.setEnabled(true);
					break;
				// Choosing counter mode zeroes the counter; the countdown controls keep their
				// previous state.
				case SET_COUNTER_TIME:
					model.resetCounter();
					break;
				// Every other mode dims and disables the countdown controls and shows 00:00.
				default:
					countdownTime.setAlpha(0.5f);
					countdownTime.setEnabled(false);
					countdownTime.setText("00:00");
					addBtn.setAlpha(0.5f);
					addBtn.setEnabled(false);
					minusBtn.setAlpha(0.5f);
					minusBtn.setEnabled(false);
					break;
				}
			}
		};
		textView1.setTag(SET_STUDIO_CLOCK);
		textView1.setOnClickListener(onPopupItemClick);
		textView2.setTag(SET_HOUR_COUNTDOWN);
		textView2.setOnClickListener(onPopupItemClick);
		textView3.setTag(SET_COUNTDOWN_TIMER);
		textView3.setOnClickListener(onPopupItemClick);
		textView4.setTag(SET_COUNTER_TIME);
		textView4.setOnClickListener(onPopupItemClick);
	}

	/**
	 * Repeats the step every 50 ms while v is pressed and stops on the first tick after release.
	 * Held for one second with a one-minute step, it moves the target about 20 minutes.
	 */
	public void autoIncrease(final int value, final View v, final TextView txt, final ClockModel model) {
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (v.isPressed()) {
					txt.setText(updateCountDownTime(model, value));
					handler.postDelayed(this, 50);
				}
			}
		});
	}

	private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			showPopUp(v);
			return true;
		}
	};

	/**
	 * Bounded by the map's size, so nothing is saved in the free version, where the map is empty.
	 * In pro, all four models are written as JSON under their tags.
	 */
	public void saveState() {
		for (int i = 0; i < clockSettings.size(); i++) {
			ClockModel model = clockSettings.get(tags[i]);
			SavePref.saveClockSettings(model.getTag(), model.toJson());
		}
	}

	/**
	 * Uses the same bound as saveState: only models already in the map are updated, each from the
	 * JSON stored under its tag.
	 */
	public void getSettingsFromPref() {
		for (int i = 0; i < clockSettings.size(); i++) {
			ClockModel model = clockSettings.get(tags[i]);
			model.fromJson(SavePref.getClockSettings(model.getTag()));
		}
	}

	/**
	 * Looks up all four tags, so it expects the models created by showStudioClocksPro to be
	 * present.
	 */
	public void startCounter() {
		for (int i = 0; i < tags.length; i++) {
			ClockModel model = clockSettings.get(tags[i]);
			model.startCountDown();
		}
	}

	/**
	 * Reads the stored settings straight from preferences, keyed by tag, without needing an
	 * instance. A JSONException on one key is printed, and the remaining keys are still added.
	 */
	public static JSONObject getClocksSettings() {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < tags.length; i++) {
			String name = tags[i];
			try {
				obj.put(name, SavePref.getClockSettings(name));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

}

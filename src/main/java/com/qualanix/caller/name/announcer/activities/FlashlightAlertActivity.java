/*
 * Settings screen for flash alerts on calls, messages and app notifications. It reads each option
 * from AppPreferences, shows it in switches and rows, and writes each change back as the user
 * toggles. bindViews fills the views from stored values before attaching listeners, then
 * setControlsEnabled greys or enables the dependent rows from the master flash switch and the
 * call, SMS and DND flags. Row clicks flip their switch, so both paths end in
 * checkedChangeListener, which saves the value, recolours text and counts toggles toward an
 * interstitial ad. Message and app-notification options need notification listener access; without
 * it they are forced off and a dialog sends the user to the system screen.
 */
package com.qualanix.caller.name.announcer.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.dialogs.FlashOnLengthDialog;
import com.qualanix.caller.name.announcer.dialogs.FlashModeDialog2;
import com.qualanix.caller.name.announcer.dialogs.FlashPatternDialog;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.qualanix.caller.name.announcer.util.PurchaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Views are bound once in onCreate; onResume only rebuilds the flash-mode summary line, so every
 * other label keeps the value set by bindViews or by the listeners.
 */
public class FlashlightAlertActivity extends AppCompatActivity {

	protected SharedPreferences	preferences;

	/**
	 * Current interstitial; a new instance is created and loaded each time one is closed, and it
	 * is shown only once loaded.
	 */
	InterstitialAd	interstitialAd;

	private SwitchCompat			flashOnOffSwitch;
	private SwitchCompat			callOnOffSwitch;
	private SwitchCompat			smsOnOffSwitch;
	private SwitchCompat			normalModeSwitch;
	private SwitchCompat			vibrateModeSwitch;
	private SwitchCompat			silentModeSwitch;
	private SwitchCompat			appSettingSwitch;
	private SwitchCompat			dndSwitch;

	private TextView				callOnOffText;
	private TextView				callOnOffSubText;
	private TextView				smsOnOffText;
	private TextView				smsOnOffSubText;
	private TextView				normalModeText;
	private TextView				vibrateModeText;
	private TextView				silentModeText;
	private TextView				appSettingText;
	private TextView				batteryText;
	private TextView				batteryPercentText;
	private TextView				dndStartText;
	private TextView				dndStartTimeText;
	private TextView				dndEndText;
	private TextView				dndEndTimeText;
	private TextView				notificationSettingMsg;
	private TextView				flashModeSubText;
	private RelativeLayout			flashSettingLayout;
	private RelativeLayout			flashModeLayout;

	private RelativeLayout			callOnOffLayout;
	private RelativeLayout			smsOnOffLayout;
	private RelativeLayout			normalModeLayout;
	private RelativeLayout			vibrateModeLayout;
	private RelativeLayout			silentModeLayout;
	private RelativeLayout			appSettingLayout;
	private RelativeLayout			batteryLayout;
	private RelativeLayout			dndStartLayout;
	private RelativeLayout			dndEndLayout;

	/**
	 * Last dialog opened from the flash mode, pattern or battery row; each of those rows checks it
	 * so that a second tap while one is showing does nothing, and otherwise each tap replaces it.
	 */
	private Dialog					dialog;
	/**
	 * Non-null only between registerActionReceiver and unregisterActionReceiver, which clears it
	 * so a second unregister call is skipped.
	 */
	private ActionBrodcastListener	actionReceiver;

	/**
	 * Set to this activity in onCreate; unregistering goes through it, and the receiver only acts
	 * once it is non-null.
	 */
	private Context					context;

	/**
	 * Source and sink of every stored option; assigned in initSettings, which must run before
	 * bindViews reads from it.
	 */
	private AppPreferences	settingsManager;
	/**
	 * Toggles since the last interstitial attempt, cycling 0, 1, 2; it resets on the third change
	 * even when no ad is loaded or ads are off, so the count never carries past an attempt.
	 */
	private int						changeCount	= 0;

	/**
	 * Shared by all eight switches; it runs both for user taps and for setChecked calls from row
	 * clicks or from its own permission checks, so every programmatic change also counts toward
	 * changeCount.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// An interstitial is shown on every third toggle
			if (2 == changeCount) {
				changeCount = 0;
				showInterstitialAd();
			} else
				changeCount++;
			// Example: with changeCount at 2, the next change resets it to 0 and tries to show the
			// ad first; the setting below is saved either way.
			switch (buttonView.getId()) {
			case R.id.ivFlashOnOff:
				// Turning the master switch off disables every other switch and row, but each
				// sub-setting keeps its stored value for when it is turned back on.
				if (isChecked) {
					settingsManager.setFlashAlert(true);
					setControlsEnabled(true);
				} else {
					settingsManager.setFlashAlert(false);
					setControlsEnabled(false);
				}
				break;
			case R.id.ivCallOnOff:
				// The call row stays clickable only while calls are enabled; its two text lines
				// take the normal and title colours, or both take the disabled colour.
				if (isChecked) {
					settingsManager.setCallEnabled(true);
					callOnOffLayout.setClickable(true);
					callOnOffText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_normal));
					callOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_seekbar_text_title));
				} else {
					settingsManager.setCallEnabled(false);
					callOnOffLayout.setClickable(false);
					callOnOffText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_disable));
					callOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_disable));
				}
				break;
			case R.id.ivSMSOnOff:
				// Without listener access the switch is forced back off and the permission dialog
				// is shown; forcing it off re-enters this listener with isChecked false, which
				// adds to changeCount again, and the stored flag is not written here.
				if (!isNotificationListenerEnabled(FlashlightAlertActivity.this)) {
					smsOnOffSwitch.setChecked(false);
					showNotificationPermissionDialog();
					break;
				} else {
					if (isChecked) {
						settingsManager.setSmsEnabled(true);
						smsOnOffLayout.setClickable(true);
						smsOnOffText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_normal));
						smsOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_seekbar_text_title));
					} else {
						settingsManager.setSmsEnabled(false);
						smsOnOffLayout.setClickable(false);
						smsOnOffText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_disable));
						smsOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_disable));
					}
				}

				break;
			// The three ringer-mode flags are saved with no view changes; their summary in
			// flashModeSubText is rebuilt only in onResume.
			case R.id.ivNormalMode:
				if (isChecked) {
					settingsManager.setNormalEnabled(true);
				} else {
					settingsManager.setNormalEnabled(false);
				}
				break;
			case R.id.ivVibrateMode:
				if (isChecked) {
					settingsManager.setVibrate(true);
				} else {
					settingsManager.setVibrate(false);
				}
				break;
			case R.id.ivSilentMode:
				if (isChecked) {
					settingsManager.setSilentEnabled(true);
				} else {
					settingsManager.setSilentEnabled(false);
				}
				break;
			// The DND switch gates both time rows; while it is off they cannot be clicked, so no
			// picker can change the stored window.
			case R.id.ivDNDTitle:
				if (isChecked) {
					settingsManager.setDndEnabled(true);
					dndStartLayout.setClickable(true);
					dndEndLayout.setClickable(true);
					dndStartText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_normal));
					dndEndText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_normal));

				} else {
					settingsManager.setDndEnabled(false);
					dndStartLayout.setClickable(false);
					dndEndLayout.setClickable(false);
					dndStartText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_disable));
					dndEndText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
							R.color.lollipop_light_text_disable));
				}
				break;
			case R.id.ivAppSetting:
				// Unlike the SMS branch, this one also writes false to the stored flag before
				// prompting, so the preference matches the switch.
				if (!isNotificationListenerEnabled(FlashlightAlertActivity.this)) {
					appSettingSwitch.setChecked(false);
					settingsManager.setNotiEnabled(false);
					showNotificationPermissionDialog();
					break;
				} else {
					// The app-notification row is not made clickable or unclickable here; only its
					// colours follow the switch, and a row tap opens ManageAppActivity instead of
					// toggling.
					if (isChecked) {
						settingsManager.setNotiEnabled(true);
						appSettingText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_normal));
						notificationSettingMsg.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_seekbar_text_title));
					} else {
						settingsManager.setNotiEnabled(false);
						appSettingText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_disable));
						notificationSettingMsg.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
								R.color.lollipop_light_text_disable));
					}

				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Applies the master state: every dependent switch and row first takes it, then, when
	 * enabling, the call, SMS and DND rows are narrowed to their own stored flags. Text colours
	 * are derived afterwards from the resulting clickability, so they must stay after the
	 * setClickable calls. Example: enable true with SMS off leaves the SMS switch enabled but its
	 * row unclickable and both SMS lines in the disabled colour. The master switch itself is not
	 * touched here.
	 */
	private void setControlsEnabled(boolean enable) {
		callOnOffSwitch.setEnabled(enable);
		smsOnOffSwitch.setEnabled(enable);
		normalModeSwitch.setEnabled(enable);
		vibrateModeSwitch.setEnabled(enable);
		silentModeSwitch.setEnabled(enable);
		appSettingSwitch.setEnabled(enable);
		dndSwitch.setEnabled(enable);
		callOnOffLayout.setClickable(enable);
		smsOnOffLayout.setClickable(enable);
		normalModeLayout.setClickable(enable);
		vibrateModeLayout.setClickable(enable);
		silentModeLayout.setClickable(enable);
		appSettingLayout.setClickable(enable);
		batteryLayout.setClickable(enable);
		dndStartLayout.setClickable(enable);
		dndEndLayout.setClickable(enable);
		if (enable) {
			callOnOffLayout.setClickable(settingsManager.isCallEnabled());
			smsOnOffLayout.setClickable(settingsManager.isSmsEnabled());
			dndStartLayout.setClickable(settingsManager.isDndEnabled());
			dndEndLayout.setClickable(settingsManager.isDndEnabled());
		}
		int enableColor = ContextCompat.getColor(FlashlightAlertActivity.this,
				R.color.lollipop_light_text_normal);
		int disableColor = ContextCompat.getColor(FlashlightAlertActivity.this,
				R.color.lollipop_light_text_disable);
		if (enable) {

			normalModeText.setTextColor(enableColor);
			vibrateModeText.setTextColor(enableColor);
			silentModeText.setTextColor(enableColor);
			appSettingText.setTextColor(enableColor);
			batteryText.setTextColor(enableColor);
			dndStartText.setTextColor(enableColor);
			dndEndText.setTextColor(enableColor);
		} else {
			normalModeText.setTextColor(disableColor);
			vibrateModeText.setTextColor(disableColor);
			silentModeText.setTextColor(disableColor);
			appSettingText.setTextColor(disableColor);
			batteryText.setTextColor(disableColor);
			dndStartText.setTextColor(disableColor);
			dndEndText.setTextColor(disableColor);

		}

		// The app-notification title follows the stored notification flag, replacing the colour
		// set just above in either direction.
		if (settingsManager.isNotiEnabled()) {
			appSettingText.setTextColor(enableColor);
		} else {
			appSettingText.setTextColor(disableColor);
		}

		// Row clickability here already combines the master state and the row's own flag, so one
		// check covers both.
		if (callOnOffLayout.isClickable()) {
			callOnOffText.setTextColor(enableColor);
			callOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
					R.color.lollipop_seekbar_text_title));
		} else {
			callOnOffText.setTextColor(disableColor);
			callOnOffSubText.setTextColor(disableColor);
		}

		if (smsOnOffLayout.isClickable()) {
			smsOnOffText.setTextColor(enableColor);
			smsOnOffSubText.setTextColor(ContextCompat.getColor(FlashlightAlertActivity.this,
					R.color.lollipop_seekbar_text_title));
		} else {

			smsOnOffText.setTextColor(disableColor);
			smsOnOffSubText.setTextColor(disableColor);
		}

		if (dndStartLayout.isClickable()) {
			dndStartText.setTextColor(enableColor);
		} else {
			dndStartText.setTextColor(disableColor);
		}

		if (dndEndLayout.isClickable()) {
			dndEndText.setTextColor(enableColor);
		} else {
			dndEndText.setTextColor(disableColor);
		}
	}

	/**
	 * Toggle rows only flip their switch and leave saving to checkedChangeListener; the other rows
	 * open dialogs, time pickers or another activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.rlFlashMode:
				if (!(dialog == null) && dialog.isShowing())
					return;
				// A new dialog is created on each tap; of the three dialogs here, only this one
				// gets a dismiss listener.
				dialog = new FlashModeDialog2(FlashlightAlertActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				dialog.show();
				// onResume is called directly on dismiss so the mode summary reflects whatever the
				// dialog saved.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						onResume();
					}
				});

				break;

			case R.id.rlflashSetting:
				if (!(dialog == null) && dialog.isShowing())
					return;
				dialog = new FlashPatternDialog(FlashlightAlertActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				dialog.show();

				break;
			case R.id.rlCallOnOff:
				if (callOnOffSwitch.isChecked()) {
					callOnOffSwitch.setChecked(false);
				} else {
					callOnOffSwitch.setChecked(true);
				}
				break;
			case R.id.rlSMSOnOff:
				// Without listener access a row tap does nothing, while tapping the switch itself
				// opens the permission dialog.
				if (isNotificationListenerEnabled(FlashlightAlertActivity.this)) {
					if (smsOnOffSwitch.isChecked()) {
						smsOnOffSwitch.setChecked(false);
					} else {
						smsOnOffSwitch.setChecked(true);
					}
				}
				break;
			case R.id.rlNormalMode:
				if (normalModeSwitch.isChecked()) {
					normalModeSwitch.setChecked(false);
				} else {
					normalModeSwitch.setChecked(true);
				}
				break;
			case R.id.rlVibrateMode:
				if (vibrateModeSwitch.isChecked()) {
					vibrateModeSwitch.setChecked(false);
				} else {
					vibrateModeSwitch.setChecked(true);
				}
				break;
			case R.id.rlSilentMode:
				if (silentModeSwitch.isChecked()) {
					silentModeSwitch.setChecked(false);
				} else {
					silentModeSwitch.setChecked(true);
				}
				break;
			case R.id.rlAppSetting:

				// Without listener access the row prompts for it instead of opening the per-app
				// screen.
				if (!isNotificationListenerEnabled(FlashlightAlertActivity.this)) {
					showNotificationPermissionDialog();
				} else {
					Intent intentSetting = new Intent(FlashlightAlertActivity.this,
							ManageAppActivity.class);
					startActivity(intentSetting);
				}
				break;

			case R.id.rlBattery:
				if (!(dialog == null) && dialog.isShowing())
					return;
				dialog = new FlashOnLengthDialog(FlashlightAlertActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				dialog.show();
				break;

			case R.id.rlDNDStart:
				// times are stored as hour * 100 + minute
				int						startTime	= settingsManager.getDndStart();
				// Example: a stored 2230 splits into hour 22 and minute 30, and 705 into hour 7
				// and minute 5.
				int						startHour	= startTime / 100;
				int						startMinute	= startTime % 100;
				final TimePickerDialog	startPicker	= new TimePickerDialog(FlashlightAlertActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour, int min) {
								// A picked 7:05 is saved as 705 and shown as 07:05; the picker is
								// in 24-hour mode, so the hour is 0 to 23.
								settingsManager.setDndStart(hour * 100 + min);
								dndStartTimeText.setText(new StringBuilder()
										.append(String.format("%02d", hour))
										.append(":").append(String.format("%02d", min)));
							}
						}, startHour, startMinute, true);

				startPicker.setTitle(getString(R.string.start_time));
				startPicker.show();
				break;

			case R.id.rlDNDEnd:
				// Same encoding as the start time, under the stop key; start and end are stored
				// independently, and nothing here orders them.
				int						endTime	= settingsManager.getDndStop();
				int						endHour	= endTime / 100;
				int						endMinute	= endTime % 100;
				final TimePickerDialog	endPicker	= new TimePickerDialog(FlashlightAlertActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour, int min) {
								settingsManager.setDndStop(hour * 100 + min);
								dndEndTimeText.setText(new StringBuilder()
										.append(String.format("%02d", hour))
										.append(":").append(String.format("%02d", min)));
							}
						}, endHour, endMinute, true);

				endPicker.setTitle(getString(R.string.end_time));
				endPicker.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the secure setting that lists enabled notification listener components and checks
	 * whether it contains this package name as a substring. Any exception, including the one
	 * raised when the setting is absent and the string is null, yields false.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
		try {
			String	enabledListeners	= Settings
					.Secure
					.getString(context.getApplicationContext()
							.getContentResolver(),
							"enabled_notification_listeners");

			if (enabledListeners.contains(context.getPackageName()))
				return true;
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyStatusBarColor() {

		// Setting the status bar colour needs API 21; older devices keep the theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.fancy_color4));
		}
	}

	private void tintColorIcons() {
		// Same colour as the status bar, applied to the six icons below.
		final int	color	= getResources()
				.getColor(R.color.fancy_color4);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon1), color);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon2), color);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon3), color);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon4), color);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon5), color);
		AppUtils.tintImageView(this,
				this.findViewById(R.id.color_icon6), color);
	}

	/**
	 * Initialises the ads SDK, requests an ad, and shows the view only when AppUtils allows ads;
	 * the receiver calls it again after a purchase so the view can be hidden.
	 */
	private void loadNativeAd() {
		com.google.android.gms.ads.MobileAds.initialize(this);
		NativeExpressAdView adView = this
				.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		adView.setVisibility(AppUtils.shouldShowAds(this)
				? View.VISIBLE : View.GONE);
	}

	private void initSettings() {
		settingsManager = AppPreferences.getInstance(this);
		preferences = getSharedPreferences("SDKGift", Context.MODE_PRIVATE);
		preferences.edit();
	}

	/**
	 * Each closed ad triggers a new instance and request, so one can be ready for the next third
	 * toggle; load failures are only logged and not retried.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				Log.d("TEST", "onAdFailedToLoad");
			}

			@Override
			public void onAdLoaded() {
				Log.d("TEST", "onAdLoaded");
			}
		});
	}

	/**
	 * Must be balanced by unregisterActionReceiver in onDestroy; the receiver matches the same
	 * action string.
	 */
	private void registerActionReceiver() {
		actionReceiver = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
		registerReceiver(actionReceiver, filter);
	}

	/**
	 * Non-cancelable, so the user must pick a button; OK opens the system notification-listener
	 * settings screen.
	 */
	private void showNotificationPermissionDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(FlashlightAlertActivity.this,
						R.style.AlertDialogCustom));

		builder.setTitle(getString(R.string.noti_title));
		builder.setMessage(
				getString(R.string.allow_notification_permission_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void unregisterActionReceiver() {
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}

	/**
	 * Replaces the whole battery label, so the caller supplies any suffix, whereas bindViews
	 * appends " %" itself.
	 */
	public void setBatteryPercent(String percent) {
		batteryPercentText.setText(percent);
	}

	/**
	 * Does nothing while ads are off or no interstitial has finished loading; the toggle counter
	 * has already been reset by then.
	 */
	public void showInterstitialAd() {
		if (AppUtils
				.shouldShowAds(this)) {
			if ((interstitialAd != null) && interstitialAd.isLoaded()) {
				interstitialAd.show();

			}
		}
	}

	/**
	 * Falls back to AppPreferences.getInstance when called before initSettings, without storing
	 * the result.
	 */
	public AppPreferences getSettingsManager() {
		if (null != settingsManager)
			return settingsManager;
		return AppPreferences.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must exist before views are looked up, initSettings must run
		// before bindViews, and context must be set before the receiver can act on a broadcast.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		initSettings();
		bindViews();
		loadNativeAd();
		loadInterstitialAd();
		registerActionReceiver();
		applyStatusBarColor();
		tintColorIcons();

	}

	@Override
	protected void onDestroy() {
		unregisterActionReceiver();
		super.onDestroy();
	}

	/**
	 * Builds the overflow menu with the remove-ads item hidden and dispatches by comparing each
	 * item's title, ignoring case, with the matching string resource.
	 */
	public void onPopupButtonClick(View button) {
		PopupMenu	popup	= new PopupMenu(new ContextThemeWrapper(this,
				R.style.PopupStyleWhite), button);
		popup.getMenuInflater().inflate(R.menu.popup_menu,
				popup.getMenu());
		popup.getMenu().findItem(R.id.menu_remove_ads).setVisible(false);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				String title = (String) item.getTitle();

				if (title
						.equalsIgnoreCase(getString(R.string.about)))
					AppUtils.showAbout(context);
				else if (title
						.equalsIgnoreCase(getString(R.string.more_app)))
					AppUtils.openMoreApps(context);
				else if (title
						.equalsIgnoreCase(getString(R.string.update)))
					AppUtils.openUpdate(context);
				else if (title
						.equalsIgnoreCase(getString(R.string.rate_app)))
					AppUtils.rateApp(context);
				else if (title

						.equalsIgnoreCase(getString(R.string.feedback)))
					AppUtils.sendFeedback(context);
				else if (title
						.equalsIgnoreCase(getString(R.string.remove_ads))) {
					PurchaseHelper.getInstance().purchase(
							FlashlightAlertActivity.this, ".removeads");
				} else if (title
						.equalsIgnoreCase(getString(R.string.privacy_policy)))
					AppUtils
							.openUrl(context,
									"http://apps.example/privacy-policy.html");
				// Every click is reported as handled, including a title that matches no branch.
				return true;
			}
		});
		popup.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Joins the enabled ringer modes into one comma-separated line in the order normal,
		// vibrate, silent; with only vibrate and silent on it reads "vibrate_mode, silent_mode" as
		// resolved strings, and with none it is empty.
		String	summary	= "";
		if (getSettingsManager().isNormalEnabled()) {

			summary = getString(R.string.normal_mode);
		}
		if (getSettingsManager().isVibrate()) {
			if (!TextUtils.isEmpty(summary))
				summary += ", " + getString(R.string.vibrate_mode);
			else
				summary = getString(R.string.vibrate_mode);
		}
		if (getSettingsManager().isSilentEnabled()) {
			if (!TextUtils.isEmpty(summary))
				summary += ", " + getString(R.string.silent_mode);
			else
				summary = getString(R.string.silent_mode);
		}
		flashModeSubText.setText(summary);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Looks up views, fills them from stored settings, then attaches listeners; setChecked runs
	 * before any listener is attached, so restoring state saves nothing and does not count toward
	 * ads.
	 */
	public void bindViews() {
		notificationSettingMsg = findViewById(R.id.tvNotificationSettingMsg);
		flashModeSubText = findViewById(R.id.tvFlashMode_sub);

		flashModeLayout = findViewById(R.id.rlFlashMode);
		flashSettingLayout = findViewById(R.id.rlflashSetting);
		callOnOffLayout = findViewById(R.id.rlCallOnOff);
		smsOnOffLayout = findViewById(R.id.rlSMSOnOff);
		normalModeLayout = findViewById(R.id.rlNormalMode);
		vibrateModeLayout = findViewById(R.id.rlVibrateMode);
		silentModeLayout = findViewById(R.id.rlSilentMode);
		appSettingLayout = findViewById(R.id.rlAppSetting);
		batteryLayout = findViewById(R.id.rlBattery);
		dndStartLayout = findViewById(R.id.rlDNDStart);
		dndEndLayout = findViewById(R.id.rlDNDEnd);

		callOnOffText = findViewById(R.id.tvCallOnOff);
		callOnOffSubText = findViewById(R.id.tvCallOnOff_2nd);
		smsOnOffText = findViewById(R.id.tvSMSOnOff);
		smsOnOffSubText = findViewById(R.id.tvSMSOnOff_2nd);
		normalModeText = findViewById(R.id.tvNormalMode);
		vibrateModeText = findViewById(R.id.tvVibrateMode);
		silentModeText = findViewById(R.id.tvSilentMode);
		appSettingText = findViewById(R.id.tvAppSetting);
		batteryText = findViewById(R.id.tvBattery);
		batteryPercentText = findViewById(R.id.tvBatteryPercent);
		dndStartText = findViewById(R.id.tvDNDStart);
		dndEndText = findViewById(R.id.tvDNDEnd);
		dndStartTimeText = findViewById(R.id.tvDNDStartTime);
		dndEndTimeText = findViewById(R.id.tvDNDEndTime);

		flashOnOffSwitch = findViewById(R.id.ivFlashOnOff);
		callOnOffSwitch = findViewById(R.id.ivCallOnOff);
		smsOnOffSwitch = findViewById(R.id.ivSMSOnOff);
		normalModeSwitch = findViewById(R.id.ivNormalMode);
		vibrateModeSwitch = findViewById(R.id.ivVibrateMode);
		silentModeSwitch = findViewById(R.id.ivSilentMode);
		appSettingSwitch = findViewById(R.id.ivAppSetting);
		dndSwitch = findViewById(R.id.ivDNDTitle);

		settingsManager.getCallOn();
		settingsManager.getCallOff();
		settingsManager.getNotiTimes();
		settingsManager.getTimes();
		AnnouncerPrefs.getFlashPattern(this);
		batteryPercentText.setText(new StringBuilder().append(
				settingsManager.getBattery()).append(" %"));
		int		startTime	= settingsManager.getDndStart();
		int		startHour	= startTime / 100;
		int		startMinute	= startTime % 100;
		// Each part is zero-padded, so a stored 930 shows as 09:30.
		dndStartTimeText.setText(new StringBuilder()
				.append(String.format("%02d", startHour)).append(":")
				.append(String.format("%02d", startMinute)));

		int		endTime	= settingsManager.getDndStop();
		int		endHour	= endTime / 100;
		int		endMinute	= endTime % 100;
		dndEndTimeText.setText(new StringBuilder().append(String.format("%02d", endHour)).append(":")
				.append(String.format("%02d", endMinute)));

		flashOnOffSwitch.setChecked(settingsManager.isFlashAlert());
		callOnOffSwitch.setChecked(settingsManager.isCallEnabled());
		normalModeSwitch.setChecked(settingsManager.isNormalEnabled());
		vibrateModeSwitch.setChecked(settingsManager.isVibrate());
		silentModeSwitch.setChecked(settingsManager.isSilentEnabled());
		dndSwitch.setChecked(settingsManager.isDndEnabled());
		smsOnOffSwitch.setChecked(settingsManager.isSmsEnabled());
		appSettingSwitch.setChecked(settingsManager.isNotiEnabled());

		// Without listener access, the SMS and app-notification options are forced off both on
		// screen and in storage; no listener is attached yet, so no dialog appears.
		if (!isNotificationListenerEnabled(FlashlightAlertActivity.this)) {
			appSettingSwitch.setChecked(false);
			smsOnOffSwitch.setChecked(false);
			settingsManager.setSmsEnabled(false);
			settingsManager.setNotiEnabled(false);
		}

		callOnOffLayout.setOnClickListener(clickListener);
		smsOnOffLayout.setOnClickListener(clickListener);
		normalModeLayout.setOnClickListener(clickListener);
		vibrateModeLayout.setOnClickListener(clickListener);
		silentModeLayout.setOnClickListener(clickListener);
		appSettingLayout.setOnClickListener(clickListener);
		flashSettingLayout.setOnClickListener(clickListener);
		flashModeLayout.setOnClickListener(clickListener);
		batteryLayout.setOnClickListener(clickListener);
		dndStartLayout.setOnClickListener(clickListener);
		dndEndLayout.setOnClickListener(clickListener);

		flashOnOffSwitch.setOnCheckedChangeListener(checkedChangeListener);
		callOnOffSwitch.setOnCheckedChangeListener(checkedChangeListener);
		smsOnOffSwitch.setOnCheckedChangeListener(checkedChangeListener);
		normalModeSwitch.setOnCheckedChangeListener(checkedChangeListener);
		vibrateModeSwitch.setOnCheckedChangeListener(checkedChangeListener);
		silentModeSwitch.setOnCheckedChangeListener(checkedChangeListener);
		dndSwitch.setOnCheckedChangeListener(checkedChangeListener);
		appSettingSwitch.setOnCheckedChangeListener(checkedChangeListener);

		// Runs after the checks above, so it sees the corrected SMS flag and the already bound
		// switches.
		setControlsEnabled(settingsManager.isFlashAlert());

		findViewById(R.id.pop_up_button)
				.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View button) {
								onPopupButtonClick(button);
							}
						}
				);

		findViewById(R.id.back_button)
				.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View button) {
								finish();
							}
						}
				);

	}

	/**
	 * Reacts only to the ads-purchase action by reloading the native ad, which checks again
	 * whether ads should be shown.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("TEST", "onReceive");

			if (FlashlightAlertActivity.this.context != null) {

				if (action
						.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
					loadNativeAd();
				}
			}
		}
	}
}

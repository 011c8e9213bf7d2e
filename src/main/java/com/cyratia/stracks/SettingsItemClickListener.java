/*
 * Opens one settings dialog for each tapped configuration entry, choosing the dialog from the
 * entry's index. Each case builds its view with DialogFragmentBuilder on the entry's config
 * activity and fills the widgets from the current config fields. It then attaches listener objects
 * that are given those widgets and the config, so the confirm, negative and cancel actions can
 * work with them. Several listener classes are shared between dialogs and get an integer argument,
 * or the prior values, along with the widgets. Any index from 10 upward, or below 0, goes to the
 * map dialog.
 */
package com.cyratia.stracks;

import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Holds no state: the config each dialog works on is taken from the clicked ConfigOption.
 */
final class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
	SettingsItemClickListener ()
	{
	}
	@Override
	public final void onItemClick (AdapterView<?> adapterView, View view, int i, long l)
	{
		// Unwraps the HeaderViewListAdapter to reach the ArrayAdapter of ConfigOption items and
		// looks up the raw position i there; the casts throw ClassCastException if the list
		// adapter is not wrapped this way.
		ConfigOption configOption = (ConfigOption)((ArrayAdapter)((HeaderViewListAdapter)adapterView.getAdapter()).getWrappedAdapter()).getItem(i);
		// Each case builds and shows exactly one dialog, then returns.
		switch (configOption.index)
		{
			case 0: // '\0'
			{
				sTracksConfig config = configOption.config;
				// previous values, restored when the dialog is cancelled
				long oldDisplayPeriod = config.displayTimeout;
				int oldBrightness = config.displayBrightness;
				DialogFragmentBuilder cd1 = new DialogFragmentBuilder(config, "Display");
				cd1.disableTouch();
				config.addHelpLink(cd1, "display.html");
				TextView dispPeriod = cd1.createTextView();
				dispPeriod.setTextSize(18);
				// A timeout of 0 is shown as off; any other value is in milliseconds and is shown
				// in whole seconds, so 30000 shows 30 sec.
				if(config.displayTimeout==0) {
					dispPeriod.setText(" "+config.timeoutLabel+":  "+config.offLabel);
				} else {
					dispPeriod.setText(" "+config.timeoutLabel+config.formatLocalized(":  %d sec",config.displayTimeout/1000));
				}
				SeekBar seekDisplayPeriod = cd1.createSeekBar();
				// The bar runs from 0 to 60 seconds; progress is the timeout divided by 1000, so
				// 45500 ms starts the bar at 45.
				seekDisplayPeriod.setMax(60);
				seekDisplayPeriod.setProgress((int) (config.displayTimeout/1000));
				// The ConfigSeekBarListener codes used in this class are 0 for this bar, 1 for the
				// interaction bar and 4 and 5 for the lap bars.
				seekDisplayPeriod.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, dispPeriod, 0));
				LinearLayout displayLayout = new LinearLayout(config);
				displayLayout.setOrientation(LinearLayout.VERTICAL);
				displayLayout.addView(dispPeriod);
				displayLayout.addView(seekDisplayPeriod);
				config.bindSeekBar(seekDisplayPeriod);

				TextView dimMax = cd1.createTextView();
				dimMax.setTextSize(18);
				// Brightness 0 is shown as the system value; other values are percentages on the 0
				// to 100 bar.
				if(config.displayBrightness==0) {
					dimMax.setText(" "+config.brightnessLabel+":  system");
				} else {
					dimMax.setText(" "+config.brightnessLabel+config.formatLocalized(": %d %% ",config.displayBrightness));
				}
				SeekBar seekPercentage = cd1.createSeekBar();
				seekPercentage.setMax(100);
				seekPercentage.setProgress(config.displayBrightness);
				// Unlike the timeout bars, the brightness bar uses SeekBarListener and is also
				// given the dialog builder.
				seekPercentage.setOnSeekBarChangeListener(new SeekBarListener(config, dimMax, cd1));
				LinearLayout dimLayout = new LinearLayout(config);
				dimLayout.setOrientation(LinearLayout.VERTICAL);
				dimLayout.addView(dimMax);
				dimLayout.addView(seekPercentage);
				config.bindSeekBar(seekPercentage);

				TextView inPeriod = cd1.createTextView();
				inPeriod.setTextSize(18);
				// interactionTimeout is shown in minutes, on a bar limited to 20.
				inPeriod.setText(" Interaction Timeout"+ config.formatLocalized(": %d min ", config.interactionTimeout));
				SeekBar seekInteractionPeriod = cd1.createSeekBar();
				seekInteractionPeriod.setMax(20);
				seekInteractionPeriod.setProgress(config.interactionTimeout);
				seekInteractionPeriod.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, inPeriod, 1));
				LinearLayout interactionLayout = new LinearLayout(config);
				interactionLayout.setOrientation(LinearLayout.VERTICAL);
				interactionLayout.addView(inPeriod);
				interactionLayout.addView(seekInteractionPeriod);
				config.bindSeekBar(seekInteractionPeriod);

				// Rows are added in this order: brightness, display timeout, and then the
				// interaction timeout in extended mode only; each row gets a top margin of 15 and
				// is passed to addPageRow.
				LinearLayout systemLayout = new LinearLayout(config);
				systemLayout.setOrientation(LinearLayout.VERTICAL);
				systemLayout.addView(dimLayout);
				config.setTopMargin(dimLayout, 15);
				config.addPageRow(dimLayout);

				systemLayout.addView(displayLayout);
				config.setTopMargin(displayLayout, 15);
				config.addPageRow(displayLayout);

				// The interaction row is always built, but it is added, and shaded light gray,
				// only in extended mode.
				if(sTracksRoot.extendedMode) {
					systemLayout.addView(interactionLayout);
					interactionLayout.setBackgroundColor(Color.LTGRAY);
					config.setTopMargin(interactionLayout, 15);
					config.addPageRow(interactionLayout);
				}

				// 5 dp of padding on the sides and three times that, 15 dp, at the bottom.
				int padding = config.dpToPx(5.0f);
				systemLayout.setPadding(padding, 0, padding, padding*3);

				cd1.setCustomView(systemLayout);
				cd1.setPositiveButton(config.okLabel, new DialogClickHandler(0, config));
				// The negative button gets the same old values as the cancel listener, so both
				// ways of leaving the dialog receive them.
				cd1.setNegativeButton(config.cancelLabel, new ConfigChoiceListener(config, oldDisplayPeriod, oldBrightness));
				cd1.setCancelListener(new ConfigDismissListener2(config, oldDisplayPeriod, oldBrightness, cd1));
				cd1.displayDialog(false);
				return;
			}

			case 1: // '\001'
			{
				sTracksConfig config = configOption.config;
				// The names must equal config.defaultLanguage exactly; if none matches, initial
				// stays -1, and that -1 is passed to setSelectedIndex and setSelection.
				String languages[] = new String[]{ "English", "Deutsch" };
				int initial=-1;
				// Kept so the negative button handler gets the language that was active when the
				// dialog opened.
				String currentLang=config.defaultLanguage;
				for(int langCounter=0; langCounter<languages.length; langCounter++) {
					if(languages[langCounter].equals(config.defaultLanguage)) { initial=langCounter; }
				}

				DialogFragmentBuilder cd3 = new DialogFragmentBuilder(config, config.languageLabel);
				cd3.disableTouch();
				config.addHelpLink(cd3, "language.html");
				View layout = cd3.inflateCustomView(2131034126);
				ChoiceAdapter langAdapter = new ChoiceAdapter(config, config, languages);
				langAdapter.setTheme(config.dialogStyle);
				langAdapter.setSelectedIndex(initial);
				Spinner langSpinner = (Spinner)layout.findViewById(2130968897);
				langSpinner.setAdapter(langAdapter);
				langSpinner.setSelection(initial);
				langSpinner.setPrompt(config.languageLabel);
				// The listener is given the same names array the adapter shows, so spinner
				// positions and names line up.
				langSpinner.setOnItemSelectedListener(new LanguageSelectListener(config, langAdapter, languages));

				RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.ChoiceGroup);
				RadioButton topMenuOption = cd3.findRadioButton(2130968816);
				topMenuOption.setText("  "+config.metricSystemLabel);
				// The two radio ids are set to 2000 and 2001 so that distanceUnit plus 2000 picks
				// the button; unit 1, for example, checks id 2001.
				topMenuOption.setId(2000);
				RadioButton startScreenOption = cd3.findRadioButton(2130968739);
				startScreenOption.setText("  "+config.imperialSystemLabel);
				startScreenOption.setId(2001);
				radioGroup.check(config.distanceUnit+2000);

				CheckBox ellipsoid = cd3.findCheckBox(R.id.EllipsoidSwitch);
				ellipsoid.setText("  "+config.metricUnitsText);
				ellipsoid.setChecked(config.useMetricUnits);
				// The box is filled from useMetricUnits but hidden; it is still passed to the OK
				// handler below.
				ellipsoid.setVisibility(View.GONE);

				// The trailing integers here and in the other cases are passed to listener classes
				// that are shared across dialogs.
				cd3.setPositiveButton(config.okLabel, new OptionsClickListener(config, radioGroup, ellipsoid, 1));
				cd3.setNegativeButton(config.cancelLabel, new ConfigDialogListener(config, currentLang, 2));
				cd3.setCancelListener(new CancelListener(config, 3));
				cd3.displayDialog(false);
				return;
			}

			case 2: // '\002'
			{
				sTracksConfig config = configOption.config;
				DialogFragmentBuilder cd4 = new DialogFragmentBuilder(config, config.resetLabel);
				cd4.disableTouch();
				config.addHelpLink(cd4, "reset.html");
				// All five reset boxes start unchecked, so the OK handler gets nothing selected
				// unless the user ticks it.
				CheckBox xml = cd4.createCheckBox();
				xml.setText(" "+config.xmlText);
				xml.setChecked(false);
				CheckBox settings = cd4.createCheckBox();
				settings.setText(" "+config.settingsLabel+" / Buttons");
				settings.setChecked(false);
				CheckBox signals = cd4.createCheckBox();
				signals.setText(" "+config.acousticSignalsLabel);
				signals.setChecked(false);
				CheckBox home = cd4.createCheckBox();
				home.setText(" Home Position");
				home.setChecked(false);
				CheckBox data = cd4.createCheckBox();
				data.setText(" "+config.dataLabel);
				data.setChecked(false);
				cd4.addContentView(xml);
				cd4.addContentView(settings);
				cd4.addContentView(signals);
				cd4.addContentView(home);
				cd4.addContentView(data);
				cd4.setContentPadding(8, 10, 0, 0);

				// The boxes go to ResetOptionsListener in display order with code 0; case 8 reuses
				// the same class with code 1 for the Bluetooth boxes.
				cd4.setPositiveButton(config.okLabel, new ResetOptionsListener(config, xml, settings, signals, home, data, 0));
				// The cancel button has no listener attached.
				cd4.setNegativeButton(config.cancelLabel, null);
				cd4.setCancelListener(new CancelListener(config, 7));
				cd4.displayDialog(false);
				return;
			}

			case 3: // '\003'
			{
				sTracksConfig config = configOption.config;
				// Both arrays are sized from pageViews, and the loop uses the same counter for
				// pageNames and pageShown, so those arrays must be at least that long.
				CheckBox boxes[] = new CheckBox[config.pageViews.length];
				ImageButton moves[] = new ImageButton[config.pageViews.length];
				DialogFragmentBuilder cd4 = new DialogFragmentBuilder(config);
				cd4.disableTouch();
				cd4.setTitle(config.dataPagesLabel);
				config.addHelpLink(cd4, "data_pages.html");
				LinearLayout selectLayout = new LinearLayout(config);
				selectLayout.setOrientation(LinearLayout.VERTICAL);
				int padding = config.dpToPx(10.0f);
				selectLayout.setPadding(padding, padding, padding, 0);

				for(int pageCounter=0; pageCounter<config.pageViews.length; pageCounter++) {
					TextView textView = cd4.createTextView();
					textView.setTextSize(19);
					textView.setText("  "+config.pageNames[pageCounter]);
					textView.setSingleLine(true);
					moves[pageCounter] = new ImageButton(cd4.getContext());
					moves[pageCounter].setImageResource(R.drawable.icon_movement);
					// The row index is stored as the button's tag; every row's listener is built
					// with the same arguments, so only the tag tells the rows apart.
					moves[pageCounter].setTag(pageCounter);
					moves[pageCounter].setOnClickListener(new DialogButtonListener4(config, cd4, 0));
					CheckBox box = cd4.createCheckBox();
					box.setChecked(config.pageShown[pageCounter]);
					box.setTextSize(17);
					boxes[pageCounter] = box;
					ImageButton button = moves[pageCounter];
					// Checking or unchecking a row's box goes to a listener that holds that row's
					// title.
					box.setOnCheckedChangeListener(new ToggleCheckListener(textView, 0));
					LinearLayout layout = new LinearLayout(config);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(box);
					layout.addView(textView);
					config.styleTitle(textView);
					layout.addView(moves[pageCounter]);
					config.styleImageButton(moves[pageCounter]);
					selectLayout.addView(layout);
					config.setTopMargin(layout, 2);
					config.addPageRow(layout);
					// Each row's title and move button start enabled only if the page is currently
					// shown.
					textView.setEnabled(box.isChecked());
					moves[pageCounter].setEnabled(box.isChecked());
				}
				// The first page is forced on and its box locked, and pageShown[0] is written at
				// once, before OK, so that page cannot be hidden; an empty pageViews array would
				// throw here.
				boxes[0].setChecked(true);
				boxes[0].setEnabled(false);
				config.pageShown[0]=true;
				cd4.setCustomView(selectLayout);
				cd4.setPositiveButton(config.okLabel, new ConfigDialogListener(config, boxes, 3));
				cd4.setNegativeButton(config.cancelLabel, null);
				cd4.setCancelListener(new CancelListener(config, 5));
				cd4.displayDialog(true);
				return;
			}

			case 4: // '\004'
			{
				sTracksConfig config = configOption.config;
				DialogFragmentBuilder cd4 = new DialogFragmentBuilder(config);
				cd4.disableTouch();
				cd4.setTitle(config.recordingLabel);
				config.addHelpLink(cd4, "recording.html");

				View layout = cd4.inflateCustomView(R.layout.config_autolap);
				TextView textView1 = (TextView)layout.findViewById(R.id.MapText);
				textView1.setText("Auto-Start");
				textView1.setFocusableInTouchMode(true);
				textView1.requestFocus();
				TextView textView2 = (TextView)layout.findViewById(R.id.MapPath);
				textView2.setText(config.startOnMovingLabel);

				CheckBox autoStartCheckBox = cd4.findCheckBox(R.id.AutoStart);
				autoStartCheckBox.setText("");
				autoStartCheckBox.setChecked(config.trackAutoStart);

				TextView textView4 = (TextView)layout.findViewById(R.id.AutoLapText);
				textView4.setText("Auto-Laps");
				textView4.requestFocus();

				TextView textView5 = (TextView)layout.findViewById(R.id.MinutesText);
				textView5.setText(""+config.formatLocalized("%3d",config.lapAutoTime));
				// autoLapMode 1 enables the time controls and 2 the distance controls; any other
				// value leaves both bars and labels disabled and both boxes unchecked.
				textView5.setEnabled(config.autoLapMode==1);

				TextView kmText = (TextView)layout.findViewById(R.id.KmText);
				kmText.setText(""+config.formatLocalized("%3d",config.lapAutoDist));
				kmText.setEnabled(config.autoLapMode==2);

				SeekBar minutesSeekBar = (SeekBar)layout.findViewById(R.id.MinutesSeekBar);
				minutesSeekBar.setEnabled(config.autoLapMode==1);
				// Lap time runs from 0 to 120 minutes, and lap distance, set below, from 0 to 50
				// km.
				minutesSeekBar.setMax(120);
				minutesSeekBar.setProgress(config.lapAutoTime);
				minutesSeekBar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, textView5, 4));

				SeekBar kmSeekBar = (SeekBar)layout.findViewById(R.id.KmSeekBar);
				kmSeekBar.setEnabled(config.autoLapMode==2);
				kmSeekBar.setMax(50);
				kmSeekBar.setProgress(config.lapAutoDist);
				kmSeekBar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, kmText, 5));

				CheckBox minutesCheckBox = cd4.findCheckBox(R.id.MinutesRadioButton);
				minutesCheckBox.setText("   " + config.timeLabel+" (min)");
				minutesCheckBox.setChecked(config.autoLapMode==1);
				CheckBox kmCheckBox = cd4.findCheckBox(R.id.KmRadioButton);
				kmCheckBox.setText("   " + config.distanceLabel+" (km)");
				kmCheckBox.setChecked(config.autoLapMode==2);

				// The two boxes are wired as mirrors: each listener gets the other box, its own
				// bar and label, then the other bar and label, with flag 0 for minutes and 1 for
				// km.
				minutesCheckBox.setOnCheckedChangeListener(new ToggleExclusionListener(kmCheckBox, minutesSeekBar, textView5, kmSeekBar, kmText, 0));
				kmCheckBox.setOnCheckedChangeListener(new ToggleExclusionListener(minutesCheckBox, kmSeekBar, kmText, minutesSeekBar, textView5, 1));

				cd4.setCancelListener(new CancelListener(config, 10));
				// OK receives both boxes and both bars, so the mode and both values are read back
				// from the widgets.
				cd4.setPositiveButton(config.okLabel, new DialogButtonListener(config, autoStartCheckBox, minutesCheckBox, kmCheckBox, minutesSeekBar, kmSeekBar, 0));
				cd4.setNegativeButton(config.cancelLabel, null);
				cd4.displayDialog(true);
				return;
			}

			case 5: // '\005'
			{
				// The altitude dialog is built by the config itself.
				configOption.config.showAltitudeDialog();
				return;
			}

			case 6: // '\006'
			{
				sTracksConfig config = configOption.config;
				DialogFragmentBuilder cd8 = new DialogFragmentBuilder(config, config.acousticSignalsLabel);
				cd8.disableTouch();
				cd8.setIcon(-1, null);
				config.addHelpLink(cd8, "acoustic_signals.html");
				View layout = cd8.inflateCustomView(2131034121);

				// The two lists run in parallel, names for display and paths as keys, so an index
				// in one must match the same index in the other.
				ArrayList<String> notificationName = new ArrayList<String>();
				ArrayList<String> notificationPaths = new ArrayList<String>();
				RingtoneManager ringtoneMgr = new RingtoneManager(config);
				ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);

				// Ten built-in entries come first, so the system notification tones start at index
				// 10.
				notificationName.add(config.silentText); notificationPaths.add("silent");
				notificationName.add(config.voiceOutputLabel); notificationPaths.add("tts");
				notificationName.add("Beep"); notificationPaths.add("beep");
				notificationName.add("ECG"); notificationPaths.add("ecg");
				notificationName.add("Theetone"); notificationPaths.add("theetone");
				notificationName.add("Arcturus"); notificationPaths.add("arcturus");
				notificationName.add("Soft Bell"); notificationPaths.add("soft_bell");
				notificationName.add("Kuhglocken"); notificationPaths.add("cowbell");
				notificationName.add("Adlerschrei"); notificationPaths.add("hawkcall");
				notificationName.add("Jodeln"); notificationPaths.add("jodel");

				// RingtoneManager cursor columns 0, 1 and 2 are read as id, title and URI.
				Cursor c = ringtoneMgr.getCursor();
				while (c.moveToNext())
				{
					String name = c.getString(1);
					String path = c.getString(2);
					String id = c.getString(0);
					notificationName.add(name);
					// The URI column gives a base path, and the id is added when it is missing, so
					// a base P with id 12 becomes P/12; this is a substring test, so any
					// occurrence of "/" plus the id counts as present.
					if(path.indexOf("/"+id)==-1) { path = path + "/" + id; }
					notificationPaths.add(path);
				}

				notificationName.size();
				// The names are copied into an array for the sound adapter and the spinner
				// listeners.
				String files[] = new String[notificationName.size()];
				for(int fileCounter=0; fileCounter<notificationName.size(); fileCounter++) {
					files[fileCounter] = notificationName.get(fileCounter);
				}

				((TextView)layout.findViewById(2130968731)).setText(config.hrLimitLabel);
				// Whatever the variable names say, these six fields show the heart-rate limit,
				// distance interval, ascent interval and three ascent limits, and they go to the
				// OK handler in that order.
				EditText altitudeHigher = (EditText)layout.findViewById(2130968730);
				altitudeHigher.setText(""+config.userHrateLimit);
				((TextView)layout.findViewById(2130968691)).setText(config.distanceIntervalLabel);
				EditText altitudeLower = (EditText)layout.findViewById(2130968690);
				altitudeLower.setText(""+config.distanceNotifyInterval);
				((TextView)layout.findViewById(2130968582)).setText(config.ascentIntervalLabel);
				EditText distanceLower = (EditText)layout.findViewById(2130968581);
				distanceLower.setText(""+config.ascentNotifyInterval);
				((TextView)layout.findViewById(2130968585)).setText(config.ascentLimitLabel+" 1");
				EditText zone1 = (EditText)layout.findViewById(2130968584);
				// ascentLimits needs at least three entries.
				zone1.setText(""+config.ascentLimits[0]);
				((TextView)layout.findViewById(2130968588)).setText(config.ascentLimitLabel+" 2");
				EditText zone2 = (EditText)layout.findViewById(2130968587);
				zone2.setText(""+config.ascentLimits[1]);
				((TextView)layout.findViewById(2130968591)).setText(config.ascentLimitLabel+" 3");
				EditText zone3 = (EditText)layout.findViewById(2130968590);
				zone3.setText(""+config.ascentLimits[2]);
				Spinner eventSpinner = (Spinner)layout.findViewById(2130968710);
				Spinner sound = (Spinner)layout.findViewById(2130968896);
				((TextView)layout.findViewById(2130968963)).setText(config.volumeLabel);
				TextView volumeValue = (TextView)layout.findViewById(2130968964);
				volumeValue.setText(config.formatLocalized("%d %%", config.acousticSignalsVolume));

				SeekBar seekBar = (SeekBar)layout.findViewById(2130968962);
				seekBar.setMax(100);
				seekBar.setProgress(config.acousticSignalsVolume);
				// The volume bar runs from 0 to 100 percent, and its listener also gets the sound
				// spinner.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(config, sound, volumeValue, 0));

				ChoiceAdapter eventAdapter = new ChoiceAdapter(config, config, sTracksRoot.signalLabels, config.soundNames);
				// dialogStyle is used as an index into THEME_STYLES here, so it must be within
				// that array's range.
				int[] themeIds = DialogFragmentBuilder.THEME_STYLES;
				eventAdapter.setTheme(themeIds[config.dialogStyle]);
				eventAdapter.textSize = 20;
				eventAdapter.setSelectedIndex(0);

				ChoiceAdapter soundAdapter = new ChoiceAdapter(config, config, files);
				soundAdapter.setTheme(themeIds[config.dialogStyle]);
				soundAdapter.textSize = 20;
				soundAdapter.setSelectedIndex(0);

				// The ECG and Theetone adapters each offer only silent or their one sound, with
				// silent at index 0.
				String[] ecgSounds = new String[]{config.silentText, "ECG"};
				ChoiceAdapter ecgAdapter = new ChoiceAdapter(config, config, ecgSounds);
				ecgAdapter.setTheme(themeIds[config.dialogStyle]);
				ecgAdapter.textSize = 20;
				ecgAdapter.setSelectedIndex(0);

				String[] theetoneSounds = new String[]{config.silentText, "Theetone"};
				ChoiceAdapter theetoneAdapter = new ChoiceAdapter(config, config, theetoneSounds);
				theetoneAdapter.setTheme(themeIds[config.dialogStyle]);
				theetoneAdapter.setSelectedIndex(0);

				eventSpinner.setAdapter(eventAdapter);
				eventSpinner.setPrompt("Event");
				sound.setAdapter(soundAdapter);
				sound.setPrompt("Sound");
				sound.setGravity(Gravity.CENTER_VERTICAL);
				// The event spinner's listener gets the sound spinner and all three sound
				// adapters; the sound spinner's listener gets the event spinner, the adapters, the
				// path list and the names.
				eventSpinner.setOnItemSelectedListener(new SpinnerChangeListener(config, eventAdapter, sound, soundAdapter, ecgAdapter, theetoneAdapter, files));
				sound.setOnItemSelectedListener(new SpinnerChangeListener(config, eventSpinner, ecgAdapter, theetoneAdapter, soundAdapter, notificationPaths, files));

				cd8.setCancelListener(new CancelListener(config, 4));
				// Only the six text fields go to the OK handler.
				cd8.setPositiveButton(config.okLabel, new ConfigFormClickListener(config, altitudeHigher, altitudeLower, distanceLower, zone1, zone2, zone3));
				cd8.setNegativeButton(config.cancelLabel, null);
				cd8.displayDialog(true);
				return;
			}

			case 7: // '\007'
			{
				sTracksConfig config = configOption.config;
				DialogFragmentBuilder cd2 = new DialogFragmentBuilder(config);
				cd2.disableTouch();
				cd2.setTitle(config.buttonsShortcutsLabel);
				cd2.setIcon(-1, null);
				config.addHelpLink(cd2, "buttons.html");
				View layout = cd2.inflateCustomView(2131034123);

				String[] keyChoice = new String[config.buttonIds.length];
				int keyCount;
				// keyChoice[k] is the label of buttonIds[k], so each value in buttonIds must be a
				// valid index into buttonLabels.
				for(keyCount=0; keyCount<config.buttonIds.length; keyCount++) keyChoice[keyCount] = config.buttonLabels[config.buttonIds[keyCount]];
				// Rows 0 to 5 take their names from buttonActionNames, which therefore needs at
				// least six entries; rows 6 to 10 use fixed English labels.
				config.bindSensorRow(0, config.buttonActionNames[0], layout, keyChoice, R.id.Spinner11, R.id.Text11);
				config.bindSensorRow(1, config.buttonActionNames[1], layout, keyChoice, R.id.Spinner21, R.id.Text21);
				config.bindSensorRow(2, config.buttonActionNames[2], layout, keyChoice, R.id.Spinner31, R.id.Text31);
				config.bindSensorRow(3, config.buttonActionNames[3], layout, keyChoice, R.id.Spinner41, R.id.Text41);
				config.bindSensorRow(4, config.buttonActionNames[4], layout, keyChoice, R.id.Spinner51, R.id.Text51);
				config.bindSensorRow(5, config.buttonActionNames[5], layout, keyChoice, R.id.Spinner61, R.id.Text61);

				config.bindSensorRow(6, "Short Click", layout, keyChoice, R.id.Spinner71, R.id.Text71);
				config.bindSensorRow(7, "Long Click", layout, keyChoice, R.id.Spinner81, R.id.Text81);
				config.bindSensorRow(8, "Volume +", layout, keyChoice, R.id.Spinner91, R.id.Text91);
				config.bindSensorRow(9, "Volume -", layout, keyChoice, R.id.Spinner101, R.id.Text101);
				config.bindSensorRow(10, "Double Click", layout, keyChoice, R.id.Spinner111, R.id.Text111);

				// Code 2 for DialogClickHandler; case 0 uses 0 and case 8 uses 6.
				cd2.setPositiveButton(config.okLabel, new DialogClickHandler(2, config));
				cd2.setNegativeButton(config.cancelLabel, null);
				cd2.setCancelListener(new CancelListener(config, 6));
				cd2.displayDialog(true);
				return;
			}

			case 8: // '\b'
			{
				sTracksConfig config = configOption.config;
				// Unlike the other dialogs, this one leaves touch enabled and adds no help link.
				DialogFragmentBuilder cd2 = new DialogFragmentBuilder(config);

				cd2.setTitle("Bluetooth LE");

				TextView appConnect = cd2.createTextView();
				appConnect.setTextSize(19);
				appConnect.setText(config.bluetoothText);
				cd2.addContentView(appConnect);

				CheckBox showHrSensorButton = cd2.createCheckBox();
				showHrSensorButton.setText("  HR   Auto Connect");
				showHrSensorButton.setChecked(config.btHrateAutoConnect);
				cd2.addContentView(showHrSensorButton);

				CheckBox showPwrSensorButton = cd2.createCheckBox();
				showPwrSensorButton.setText("  PWR Auto Connect");
				showPwrSensorButton.setChecked(config.btPowerAutoConnect);
				cd2.addContentView(showPwrSensorButton);

				CheckBox showCadSensorButton = cd2.createCheckBox();
				showCadSensorButton.setText("  CAD Auto Connect");
				showCadSensorButton.setChecked(config.btCadenceAutoConnect);
				cd2.addContentView(showCadSensorButton);

				CheckBox showTmpSensorButton = cd2.createCheckBox();
				showTmpSensorButton.setText("  TMP Auto Connect");
				showTmpSensorButton.setChecked(config.btTempAutoConnect);
				cd2.addContentView(showTmpSensorButton);

				CheckBox showFitSensorButton = cd2.createCheckBox();
				showFitSensorButton.setText("  FIT Auto Connect");
				showFitSensorButton.setChecked(config.btFitnessAutoConnect);
				cd2.addContentView(showFitSensorButton);

				cd2.setContentPadding(10, 6, 6, 6);
				// The auto-connect boxes go to ResetOptionsListener in HR, PWR, CAD, TMP, FIT
				// order with code 1.
				cd2.setPositiveButton(config.okLabel, new ResetOptionsListener(config, showHrSensorButton, showPwrSensorButton, showCadSensorButton, showTmpSensorButton, showFitSensorButton, 1));
				// The negative button runs DialogClickHandler 6, and no cancel listener is set
				// here.
				cd2.setNegativeButton(config.cancelLabel, new DialogClickHandler(6, config));
				cd2.displayDialog(false);
				return;
			}

			case 9: // '\t'
			{
				sTracksConfig config = configOption.config;
				DialogFragmentBuilder cd6 = new DialogFragmentBuilder(config, config.userDataLabel);
				cd6.disableTouch();
				config.addHelpLink(cd6, "user_data.html");
				View layout = cd6.inflateCustomView(R.layout.config_user);

				// The same format object is given to the OK handler, so the text it reads back
				// uses the dd.MM.yyyy pattern shown here.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
				TextView headBirth = (TextView)layout.findViewById(R.id.TextView11);
				headBirth.setTextSize(19);
				headBirth.setText(config.birthDateLabel);
				EditText propsBirth = (EditText)layout.findViewById(R.id.EditText11);
				propsBirth.setTextSize(19);
				propsBirth.setText(dateFormat.format(config.userBirthDate));

				TextView headWeight = (TextView)layout.findViewById(R.id.TextView21);
				headWeight.setTextSize(19);
				headWeight.setText(config.bodyWeightLabel);
				EditText propsWeight = (EditText)layout.findViewById(R.id.EditText21);
				propsWeight.setTextSize(19);
				propsWeight.setText(config.formatLocalized("%.1f", config.userBodyWeight));

				TextView headHeight = (TextView)layout.findViewById(R.id.TextView31);
				headHeight.setTextSize(19);
				headHeight.setText(config.bodyHeightLabel);
				EditText propsHeight = (EditText)layout.findViewById(R.id.EditText31);
				propsHeight.setTextSize(19);
				propsHeight.setText(config.formatLocalized("%.1f", config.userBodyHeight));

				TextView headAge = (TextView)layout.findViewById(R.id.TextView41);
				headAge.setTextSize(19);
				headAge.setText(config.maxHeartrateLabel);
				// propsAge shows the maximum heart rate, not an age.
				EditText propsAge = (EditText)layout.findViewById(R.id.EditText41);
				propsAge.setTextSize(19);
				propsAge.setText(config.formatLocalized("%d", config.userHrateMax));

				TextView headLimit = (TextView)layout.findViewById(R.id.TextView51);
				headLimit.setTextSize(19);
				headLimit.setText(config.hrLimitLabel);
				EditText propsLimit = (EditText)layout.findViewById(R.id.EditText51);
				propsLimit.setTextSize(19);
				propsLimit.setText(config.formatLocalized("%d", config.userHrateLimit));

				// The handler gets height before weight, which is the reverse of the order the
				// fields are shown in.
				cd6.setPositiveButton(config.okLabel, new BirthDateClickListener(config, dateFormat, propsBirth, propsHeight, propsWeight, propsAge, propsLimit, cd6));
				cd6.setNegativeButton(config.cancelLabel, new DialogButtonListener2(cd6, 2));
				cd6.setCancelListener(new DialogCancelListener3(cd6, 0));
				cd6.displayDialog(true);

				return;
			}

			// Every index not handled above opens the map dialog.
			default:
			{
				configOption.config.showMapDialog();
				break;
			}
		}
	}
}

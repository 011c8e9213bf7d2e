/*
 * Builds the settings dialogs of the activity on top of sTracksDialog and refreshes its sensor
 * status panels. Each dialog method copies current setting fields into widgets made or inflated
 * through a DialogFragmentBuilder, then passes those widgets to listener objects for the OK,
 * cancel and dismiss actions, which read the widgets back later. Host radio groups are filled from
 * option arrays, with a fixed id offset per group so that check() can pick the stored choice by
 * id. The four sensor panel methods send their slot's views and state fields through
 * updateDeviceStatus, which sets texts, colors and button labels for the connection state.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.radar.MapView;
import adapter.TextListAdapter;

import java.util.ArrayList;

// shared behavior of the settings dialogs

public abstract class sTracksConfig extends sTracksDialog
{
	private static String extractHost(String url)
	{
		url = url.replace("http://", "");
		url = url.replace("https://", "");
		int pos = url.indexOf("/");
		if(pos != -1) url = url.substring(0, pos);
		return url;
	}
	
	/**
	 * Shows the altitude options: SRTM3 and barometer checkboxes, the ascent filter and
	 * calibration distance fields, a download button and the exchange host group; the OK listener
	 * receives all of these widgets and reads them back.
	 */
	public final void showAltitudeDialog()
	{
		// Index of the stored exchange host among the three options; the last match wins, and 0 is
		// kept when nothing matches.
		int hostId = 0;
		for(int i=0; i<3; i++)
		if(xServerHost.equals(xServerHostOptions[i])) hostId = i;

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, altitudeComputationLabel);
		builder.setWindowAnimation();
		builder.setIcon(-1, null);
		addHelpLink(builder, "altitude_computation.html");
		View altitudeConfig = builder.inflateCustomView(R.layout.fragment_altitude_config);

		TextView textPanel = (TextView) altitudeConfig.findViewById(R.id.message);
		textPanel.setText(altitudeComputationLabel);
		textPanel.setVisibility(View.GONE);

		// The first checkbox shows the calibration label but is bound to useSrtm3Altitude; both it
		// and the barometer checkbox are handed to the download and OK listeners.
		CheckBox cecksum = builder.findCheckBox(R.id.cecksum_checkbox);
		cecksum.setText("  " + calibrationLabel); cecksum.setChecked(useSrtm3Altitude);

		CheckBox hpath = builder.findCheckBox(R.id.hpath_checkbox);
		hpath.setText("  " + useBarometerLabel); hpath.setChecked(useBarometerAltitude);

		// The barometer checkbox is greyed out whenever heartrateSensor is null.
		if(heartrateSensor == null) hpath.setEnabled(false);

		TextView note = (TextView) altitudeConfig.findViewById(R.id.note);
		note.setText(altitudeNote);

		EditText ascent = (EditText) altitudeConfig.findViewById(R.id.filter_value);
		// Two decimals are shown; for a value below 10 such as 1.5 the text "1.50" has four
		// characters, so setSelection(4) puts the cursor at its end.
		ascent.setText( formatLocalized("%.2f", ascentEps) );
		ascent.setSelection(4);

		EditText dsigma = (EditText) altitudeConfig.findViewById(R.id.cecksum_value);
		dsigma.setText( formatLocalized("%.2f", srtm3CalibrationDist) );
		dsigma.setSelection(4);

		Button download = (Button) altitudeConfig.findViewById(R.id.download_button);
		download.setText(downloadLabel);
		// The download button listener gets the same four widgets as the OK listener, so it acts
		// on the values as edited, not on the stored fields.
		download.setOnClickListener(new ButtonActionListener(this, hpath, cecksum, ascent, dsigma, 1));

		TextView sextant = (TextView) altitudeConfig.findViewById(R.id.sextant);
		sextant.setText(elevationSourceName + " (srtm3)");
		
		RadioGroup exroute = (RadioGroup) altitudeConfig.findViewById(R.id.exroute_rgroup);
		// Only the option at hostId gets a button, so the group holds exactly one entry, the
		// current host; its id 3000 + hostId is what the check() call below selects.
		for(int i=0; i<3; i++)
		{
			if(i != hostId) continue;
			RadioButton button = builder.createRadioButton();
			button.setText("  " + extractHost(xServerHostOptions[i]));
			button.setId(1000 + 2000 + i);
			exroute.addView(button);
			setTopMargin(button, -3);
		}
		exroute.check(1000 + 2000 + hostId);
		
		Button update = (Button) altitudeConfig.findViewById(R.id.update_button);
		update.setText("Download");
		// The update listener receives the radio group and the builder, so it can work on this
		// open dialog.
		update.setOnClickListener(new HostUpdateListener(this, exroute, builder, 1));
		
		builder.setPositiveButton(okLabel, 
				new DialogButtonListener(this, hpath, cecksum, ascent, dsigma, exroute, 1));
		builder.setNegativeButton(cancelLabel, null);
		
		// Dismissing the dialog without a button runs CancelListener with code 9.
		builder.setCancelListener(new CancelListener(sTracksConfig.this, 9));		
	
		builder.displayDialog(true);
	}

	/**
	 * Lets the user choose among the ANT devices found for productType; the chosen id ends up in
	 * an "ant_connect" service command.
	 */
	final void showDevicePicker(final String productType, TextView statusInfo, ArrayList devices)
	{
		if(devices.size() == 0) return; // no devices - no picker
		// With exactly one device no dialog is shown: that device is connected at once.
		if(devices.size() == 1) 
		{
			String value = (String) devices.get(0);
			sendServiceCommand("ant_connect", productType, value);
			return;
		}
		// The title stays empty for any productType other than the four known ones.
		String title = "";
		if(productType.equals("hrate")) title = "Select HR-Device";
		if(productType.equals("power")) title = "Select PWR-Device";
		if(productType.equals("cadence")) title = "Select CAD-Device";
		if(productType.equals("temp")) title = "Select TEMP-Device";
		
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		// Labels line up by index with the devices list, which the click action also receives, so
		// item i selects devices.get(i).
		String[] displayLabel = new String[devices.size()];
		for(int i=0; i<devices.size(); i++)
		{
			String value = (String) devices.get(i);
			displayLabel[i] = "Device " + value;
		}
		builder.setItems(displayLabel, new DialogClickAction(this, statusInfo, productType, devices, 2));
		builder.setCancelListener(new CancelListener(sTracksConfig.this, 8));
		builder.displayDialog(false);		
	}
	
	/**
	 * Shows the map options dialog; before opening it the pager is moved to the first slot at or
	 * after the current one whose page index is 3, without animation.
	 */
	public final void showMapDialog()
	{
		int slot = pagerLocked.getCurrentItem();
		while(pageIndexForSlot(slot) != 3) slot++;
		pagerLocked.setCurrentItem(slot, false);
		
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this);
		builder.setWindowAnimation();
		builder.setTitle(mapOptionsLabel);
		builder.setIcon(-1, null);
		addHelpLink(builder, "map.html");
		View rasterView = builder.inflateCustomView(R.layout.fragment_map_config);
	
		// The four zoom settings are saved here so the negative button and cancel listeners can
		// restore them if the seek bars change the live settings while the dialog is open.
		int startColor = zoomSetting2;
		Color.alpha(startColor);
		int startZoom = zoomSetting0;
		int startMode = zoomSetting1;
		int stopZoom = zoomSetting3;
		
		int xwid = mapView.getTilesX();
		int ywid = mapView.getTilesY();
		int zwid = mapView.getTileSize();
		// Height comes first: a map 3 tiles wide and 4 high with 256-pixel tiles shows "4 x 3 x
		// 256".
		String tilesInfo = formatLocalized("%d x %d x %d", ywid, xwid, zwid);
		
		TextView textPanel = (TextView) rasterView.findViewById(R.id.raster_size);
		textPanel.setText(tilesInfo);
		
		TextView minLabel = (TextView) rasterView.findViewById(R.id.min_zoom_label);
		minLabel.setText(minZoomLabel + formatLocalized("  %2d", zoomSetting0) );
		
		// Bars run 0 to 7 and stand for zoom levels 5 to 12, offset by 5: a minimum zoom of 8
		// starts at progress 3. The listener code 2 marks the minimum bar and 3 the maximum.
		SeekBar minZoom = (SeekBar) rasterView.findViewById(R.id.min_zoom_seek);
		minZoom.setMax(7); minZoom.setProgress(startZoom-5);
		minZoom.setOnSeekBarChangeListener(new ConfigSeekBarListener(sTracksConfig.this, minLabel, 2));
		
		TextView maxLabel = (TextView) rasterView.findViewById(R.id.max_zoom_label);
		maxLabel.setText(maxZoomLabel + formatLocalized("  %2d", zoomSetting3) );
		
		SeekBar maxZoom = (SeekBar) rasterView.findViewById(R.id.max_zoom_seek);
		maxZoom.setMax(7); maxZoom.setProgress(stopZoom-5);
		maxZoom.setOnSeekBarChangeListener(new ConfigSeekBarListener(sTracksConfig.this, maxLabel, 3));
		
		CheckBox checkGrids = builder.findCheckBox(R.id.grids_checkbox);
		checkGrids.setText("  " + externalSdLabel); checkGrids.setChecked(mapExternalSd);
		// Without an SD card maps folder the external SD option is disabled and removed from the
		// layout.
		if(sdMapsFolder == null)
		{
			checkGrids.setEnabled(false);
			checkGrids.setVisibility(View.GONE);
		}
		
		CheckBox checkTrail = builder.findCheckBox(R.id.trail_checkbox);
		checkTrail.setText("  " + trailLabel); checkTrail.setChecked(exportOptionA);
		
		CheckBox checkScale = builder.findCheckBox(R.id.scale_checkbox);
		checkScale.setText("  " + scaleLabel); checkScale.setChecked(exportOptionB);
		
		CheckBox checkCalibration = builder.findCheckBox(R.id.calibration_checkbox);
		checkCalibration.setText("  Calibration Points"); checkCalibration.setChecked(mapCalibrationPoints);
		
		TextView title2 = (TextView) rasterView.findViewById(R.id.map_note);
		title2.setText(mapNote);
		
		String mapNames[] = MapView.TILE_SOURCE_NAMES;		
		// Only the first 11 tile source names are offered; with the GMap filter on, trailing names
		// starting with "GMap" are dropped from that range, so if the last two of the 11 are GMap
		// sources, 9 remain.
		int sourceId = 0, sourceCount = 11;
		if(gmapFilterEnabled)
		{
			// drop the trailing GMap sources
			while(MapView.TILE_SOURCE_NAMES[sourceCount-1].startsWith("GMap")) sourceCount--;
		}
		// The trimmed copy is built while searching for the stored tile source; if it is absent
		// from the list, the first entry stays selected.
		mapNames = new String[sourceCount];
		for(int m=0; m<sourceCount; m++)
		{
          mapNames[m] = MapView.TILE_SOURCE_NAMES[m];
		  if(mapNames[m].equals(mapTileSource)) sourceId = m;
		}
		
		TextListAdapter choice = new ChoiceAdapter(this, sTracksConfig.this, mapNames);
		choice.setTheme(dialogStyle);
		
		Spinner mapChoice = (Spinner) rasterView.findViewById(R.id.map_dropdown);
		mapChoice.setAdapter(choice);
		mapChoice.setSelection(sourceId);
		mapChoice.setPrompt(mapNames[sourceId]);
		mapChoice.setOnItemSelectedListener(new SpinnerSelectionListener2(sTracksConfig.this, mapNames));
		
		// OK passes the four checkboxes to ConfirmClickListener, while Cancel and dismiss both
		// restore the saved zoom values through their own listeners.
		builder.setPositiveButton(okLabel,
					new ConfirmClickListener(this, checkGrids, checkTrail, checkScale, checkCalibration, 0));
				
		builder.setNegativeButton(cancelLabel,
					new ZoomSettingsApplyListener(this, startZoom, startMode, startColor, stopZoom));
		
		builder.setCancelListener(new ZoomSettingsCancelListener(this, startZoom, startMode, startColor, stopZoom));

		builder.displayDialog(true);
		
		// The zoom buttons are wired after the dialog is displayed; both share the same builder
		// and differ only by code, 1 for in and 2 for out.
		final DialogFragmentBuilder specialBuilder = builder;
		Button zoomIn = (Button) rasterView.findViewById(R.id.zoom_in);
		zoomIn.setOnClickListener(new DialogButtonListener4(this, specialBuilder, 1));
		
		Button zoomOut = (Button) rasterView.findViewById(R.id.zoom_out);
		zoomOut.setOnClickListener(new DialogButtonListener4(this, specialBuilder, 2));
	}
	
	/**
	 * Fills one row of the sensor button mapping: a label view and an action spinner. A length of
	 * -1 hides the row, while 0, 2 and 4 are fixed rows whose spinner is disabled and whose
	 * adapter shows a fixed caption.
	 */
	final void bindSensorRow(int length, String label, View configPanel, String rawLabels[], int spinnerId, int buttonId)
	{
		  TextView buttonView = (TextView) configPanel.findViewById(buttonId);
		  Spinner spinnerView = (Spinner) configPanel.findViewById(spinnerId);		  
		  if(length == -1) // row not used
		  {
		  	buttonView.setVisibility(View.GONE);
		  	spinnerView.setVisibility(View.GONE);
		  	return;
		  }

		  // first entry matching the row's default action, else the last entry
		  int startId = 0;
		  while(startId < buttonIds.length-1 && buttonIds[startId] != buttonActionCodes[length]) startId++;
		 
		  // The loop above never passes the last index, so startId is always a valid position in
		  // buttonIds even when no code matches; the adapter and the spinner both start there.
		  ChoiceAdapter adapter = new ChoiceAdapter(sTracksConfig.this, sTracksConfig.this, rawLabels);
		  adapter.setTheme(dialogStyle);
		  adapter.setSelectedIndex(startId);
		  buttonView.setText(label);
		  // Colors are ARGB: the default is near-black, and the fixed rows below override it.
		  buttonView.setTextColor(0xFF111111);
		  if(length == 0) // red for the EXIT/LAP button
		  {
		  	buttonView.setTextColor(0xFFA00000);
		  	spinnerView.setEnabled(false);
		  	adapter.emptyText = "EXIT/LAP";
		  }
		  if(length == 2) // green for the START/STOP button
		  {
		  	buttonView.setTextColor(0xFF008020);
		  	spinnerView.setEnabled(false);
		  	adapter.emptyText = "START/STOP";
		  }  
		  if(length == 4) // blue for the CONFIG button
		  {
		  	buttonView.setTextColor(0xFF0000A0);
		  	spinnerView.setEnabled(false);  
		  	adapter.emptyText = "CONFIG";
		  }
		  spinnerView.setAdapter(adapter);
		  spinnerView.setSelection(startId);
		  spinnerView.setPrompt(label);
		  // The item listener receives the adapter and the row code, so a selection is applied to
		  // this row.
		  spinnerView.setOnItemSelectedListener(new SpinnerItemListener(this, adapter, length));	
	}
	
	@Override
	public final void updateStatistics()
	{
		// Opens the statistics filter dialog with seven numeric fields; SaveSettingsListener gets
		// all of them plus the builder and parses them back when OK is pressed.
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this);
		builder.setTitle(filterTitle);
		
		View statisticsConfig = builder.inflateCustomView(R.layout.fragment_statistics_config);

		TextView ascentLabel = (TextView) statisticsConfig.findViewById(R.id.ascent_filter_label);
		ascentLabel.setText("Ascent Filter");
		EditText ascent = (EditText) statisticsConfig.findViewById(R.id.ascent_filter_value);
		ascent.setText( formatLocalized("%.2f", ascentEps) );

		TextView gpsLabel = (TextView) statisticsConfig.findViewById(R.id.gps_accuracy_label);
		gpsLabel.setText("GPS Accuracy Filter");
		EditText gps = (EditText) statisticsConfig.findViewById(R.id.gps_accuracy_value);
		gps.setText( formatLocalized("%.1f", accuracyFilter) );

		TextView breakLabel = (TextView) statisticsConfig.findViewById(R.id.break_filter_label);
		breakLabel.setText("Break Limit");
		EditText pause = (EditText) statisticsConfig.findViewById(R.id.break_filter_value);
		// breakLimit is shown divided by 1000 with one decimal, so a stored 90000 appears as
		// "90.0"; the save listener receives this scaled text.
		pause.setText( formatLocalized("%.1f", breakLimit / 1000f) );

		TextView mindistLabel = (TextView) statisticsConfig.findViewById(R.id.mindist_filter_label);
		mindistLabel.setText("Point Min-Dist");
		EditText mindist = (EditText) statisticsConfig.findViewById(R.id.mindist_filter_value);
		mindist.setText( formatLocalized("%.1f", pointMindist) );

		TextView calibrationLabel = (TextView) statisticsConfig.findViewById(R.id.scale_filter_label);
		calibrationLabel.setText("Calibration Dist");
		EditText calibration = (EditText) statisticsConfig.findViewById(R.id.scale_filter_value);
		calibration.setText( formatLocalized("%.1f", srtm3CalibrationDist ) );

		TextView epsLabel = (TextView) statisticsConfig.findViewById(R.id.eps_filter_label);
		epsLabel.setText("Simplify Eps");
		EditText eps = (EditText) statisticsConfig.findViewById(R.id.eps_filter_value);
		eps.setText( formatLocalized("%.1f", trackSimplifyEps) );
		
		TextView boundLabel = (TextView) statisticsConfig.findViewById(R.id.bound_filter_label);
		boundLabel.setText("Simplify Bound");
		EditText bound = (EditText) statisticsConfig.findViewById(R.id.bound_filter_value);
		// The simplify bound is shown as a whole number, the other fields with one or two
		// decimals.
		bound.setText( formatLocalized("%d", trackSimplifyBound) );

		builder.setPositiveButton(okLabel,
				new SaveSettingsListener(this, ascent, mindist, gps, pause, calibration, eps, bound, builder));

		// Cancel and dismiss both go through listeners that hold the builder, codes 3 and 1.
		builder.setNegativeButton(cancelLabel, new DialogButtonListener2(builder, 3));

		builder.setCancelListener(new DialogCancelListener3(builder, 1));

		builder.displayDialog(true);
	}

	@Override
	public final void updateDisplay()
	{
		// Lets the user pick a dialog theme and a menu style, each from four radio buttons; the OK
		// listener reads both groups.
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this);
		builder.setTitle(appearanceLabel);
		addHelpLink(builder, "appearance.html");
		View appearanceConfig = builder.inflateCustomView(R.layout.fragment_appearance_config);

		TextView themeLabel = (TextView) appearanceConfig.findViewById(R.id.theme_choice_gravity);
		themeLabel.setText(this.dialogsLabel);
		
		RadioGroup tgroup = (RadioGroup) appearanceConfig.findViewById(R.id.theme_rgroup);
		
		RadioButton themeChoice1 = builder.createRadioButton();
		themeChoice1.setText("   Holo Light");
		// Button ids are 3000 plus the style code, and the codes do not follow the display order:
		// Holo Light is 2, Holo Dark 1, Material Light 4, Material Dark 3.
		themeChoice1.setId(3000 + 2);
		tgroup.addView(themeChoice1);
		
		RadioButton themeChoice2 = builder.createRadioButton();
		themeChoice2.setText("   Holo Dark");
		themeChoice2.setId(3000 + 1);
		tgroup.addView(themeChoice2);
		
		RadioButton themeChoice3 = builder.createRadioButton();
		themeChoice3.setText("   Material Light");
		themeChoice3.setId(3000 + 4);
		tgroup.addView(themeChoice3);

		RadioButton themeChoice4 = builder.createRadioButton();
		themeChoice4.setText("   Material Dark");
		themeChoice4.setId(3000 + 3);
		tgroup.addView(themeChoice4);
		
		// dialogStyle is assumed to be 1 to 4, so that 3000 + dialogStyle names one of the buttons
		// above.
		tgroup.check(dialogStyle + 3000);
		
		TextView styleLabel = (TextView) appearanceConfig.findViewById(R.id.style_choice_gravity);
		styleLabel.setText(colorLabel);

		RadioGroup ttgroup = (RadioGroup) appearanceConfig.findViewById(R.id.style_choice_rgroup);
		
		RadioButton styleChoice1 = builder.createRadioButton();
		styleChoice1.setText("   Holo Light");
		// The menu style group uses the same codes as the theme group, offset by 4000 instead of
		// 3000.
		styleChoice1.setId(4000 + 2);
		ttgroup.addView(styleChoice1);
		
		RadioButton styleChoice2 = builder.createRadioButton();
		styleChoice2.setText("   Holo Dark");
		styleChoice2.setId(4000 + 1);
		ttgroup.addView(styleChoice2);
		
		RadioButton styleChoice3 = builder.createRadioButton();
		styleChoice3.setText("   Material Light");
		styleChoice3.setId(4000 + 4);
		ttgroup.addView(styleChoice3);

		RadioButton styleChoice4 = builder.createRadioButton();
		styleChoice4.setText("   Material Dark");
		styleChoice4.setId(4000 + 3);
		ttgroup.addView(styleChoice4);

		ttgroup.check(menuStyle + 4000);
		
		builder.setPositiveButton(okLabel, new OptionsClickListener(this, tgroup, ttgroup, 0));
		builder.setNegativeButton(cancelLabel, null);
		builder.setCancelListener(new CancelListener(sTracksConfig.this, 2));

		builder.displayDialog(true);
	}

	@Override
	public final void updateMap()
	{
		// Edits a single extra web URL; the field starts from statusText and ConfigDialogListener
		// code 4 reads it back on OK.
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, "WEB Extra URL");
		EditText webCustom = builder.createEditText();
		webCustom.setTextSize(16); webCustom.setText(statusText);
		builder.setCustomView(webCustom);
		
		builder.setPositiveButton(okLabel, new ConfigDialogListener(this, webCustom, 4));
		builder.setNegativeButton(cancelLabel, new DialogClickHandler(1, this));				
		builder.displayDialog(false);          
	}
	
	@Override
	public final void updateCharts()
	{
		// The stored host of each group is matched against its option array; the last match wins
		// and 0 is the fallback when nothing matches.
		int serverId = 0;
		for(int i=0; i<3; i++)
		if(serverHost.equals(serverHostOptions[i])) serverId = i;
		
		int backupId = 0;
		for(int i=0; i<2; i++)
		if(backupHost.equals(backupHostOptions[i])) backupId = i;
		
		int exchangeId = 0;
		for(int i=0; i<3; i++)
		if(xServerHost.equals(xServerHostOptions[i])) exchangeId = i;
		
		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, serverSettingsLabel );
		View chartsLayout = builder.inflateCustomView(R.layout.fragment_charts_config);
		
		// Three server hosts, ids 1000 to 1002.
		RadioGroup serverHosts = (RadioGroup) chartsLayout.findViewById(R.id.chart_server_rgroup);
		for(int i=0; i<3; i++)
		{
			RadioButton button = builder.createRadioButton();
			button.setText("  " + extractHost(serverHostOptions[i]));
			button.setId(1000 + i);
			serverHosts.addView(button);
			setTopMargin(button, -3);
		}
		serverHosts.check(1000 + serverId);
		
		// Only two backup hosts exist, ids 3000 and 3001.
		RadioGroup backupHosts = (RadioGroup) chartsLayout.findViewById(R.id.chart_proxy_rgroup);
		for(int i=0; i<2; i++)
		{
			RadioButton button = builder.createRadioButton();
			button.setText("  " + extractHost(backupHostOptions[i]));
			button.setId(3000 + i);
			backupHosts.addView(button);
			setTopMargin(button, -3);
		}
		backupHosts.check(3000 + backupId);
		
		// The exchange group uses ids 4000 to 4002, so the three groups never share an id within
		// this dialog.
		RadioGroup exchangeHosts = (RadioGroup) chartsLayout.findViewById(R.id.exchange_rgroup);
		for(int i=0; i<3; i++)
		{
			RadioButton button = builder.createRadioButton();
			button.setText("  " + extractHost(xServerHostOptions[i]));
			button.setId(4000 + i);
			exchangeHosts.addView(button);
			setTopMargin(button, -3);
		}
		exchangeHosts.check(4000 + exchangeId);		
	
		// OK hands all three groups to DialogClickAction, which reads the checked ids.
		builder.setPositiveButton(okLabel, new DialogClickAction(this, serverHosts, backupHosts, exchangeHosts, 1));
		builder.setNegativeButton(cancelLabel, null);
		builder.setCancelListener(new CancelListener(sTracksConfig.this, 0));
		builder.displayDialog(true);
	}	

	/**
	 * Sets one sensor panel from its state: productId -1 is none, 0 stopped, 1 scanning and 2
	 * connected. The refresh button's label changes with the state; the exit and manage buttons
	 * are hidden first and shown again only when connected.
	 */
	final void updateDeviceStatus(TextView statusInfo, TextView labelInfo, Button refresh, Button exitButton, Button manageButton, int productId, String status, String deviceId, ArrayList devices, String battery)
	{
		// Only statusInfo is checked for null; labelInfo and refresh are used without a check.
		if(statusInfo == null) return;
		if(exitButton != null) exitButton.setVisibility(View.GONE);
		if(manageButton != null) manageButton.setVisibility(View.GONE);

		// With ANT unavailable the panel shows the off label in black and the button reads "Info",
		// whatever the state.
		if(antAvailable == false)
		{
			statusInfo.setText(offLabel);
			statusInfo.setTextColor(Color.BLACK);
			labelInfo.setText("");
			refresh.setText("Info");
			return;
		}
		if(productId == 2) // CONNECTED
		{
			String line1 = "Device ID " + deviceId;
			String line2 = "";
			// Battery text uses semicolons as separators, and each one becomes a line break, so
			// "a;b" shows on two lines.
			if(battery != null) line2 = "Battery: " + battery.replace(";", "\n");
			statusInfo.setText(line1);
			// Text color follows the status string: green for TRACKING, blue for SEARCHING, dark
			// red for anything else.
			if(status.equals("TRACKING")) statusInfo.setTextColor(0xFF008020);
			else if(status.equals("SEARCHING")) statusInfo.setTextColor(0xFF0000A0);
			else statusInfo.setTextColor(0xFFA00000);
			labelInfo.setText(line2);
			refresh.setText("disconnect");
			if(exitButton != null) exitButton.setVisibility(View.VISIBLE);
			if(manageButton != null) manageButton.setVisibility(View.VISIBLE);
		}
		else
		{
		  if(productId == 1) // SCANNING
		  {
            statusInfo.setTextColor(Color.BLUE);
            labelInfo.setText("");
			// While scanning with no results yet the button offers "stop"; once devices are found
			// each id goes on its own line and the button offers "connect".
			if(devices.size() == 0)
			{
				statusInfo.setText("scanning ...");
				refresh.setText("stop");
			}
			else
			{
				String line1 = "";
				for(int i=0; i<devices.size(); i++)
			  	line1 += ((String) devices.get(i)) + "\n";
				statusInfo.setText(line1);
				refresh.setText("connect");
			}
		  }
		  else if(productId == 0) // STOPPED
		  {
			statusInfo.setText("stopped");
			statusInfo.setTextColor(0xFFA00000);
			labelInfo.setText("");
			refresh.setText("scan");
		  }
		  else if(productId == -1) // NONE
		  {
			statusInfo.setText("undefined");
			statusInfo.setTextColor(0xFF111111);
			labelInfo.setText("");
			refresh.setText("?");
		  }
		}
	}	
	
	/**
	 * Each panel method below returns at once if panelView is null, looks up its slot's views,
	 * passes that sensor's state fields to updateDeviceStatus, and then re-enables the refresh
	 * button whatever the state.
	 */
	public final void updateHrPanel()
	{
		if(panelView == null) return;
		
		TextView title = (TextView) panelView.findViewById(R.id.sensor1_text);
		TextView status = (TextView) panelView.findViewById(R.id.sensor1_status);	
		TextView info = (TextView) panelView.findViewById(R.id.sensor1_battery);	
		Button refresh = (Button) panelView.findViewById(R.id.sensor1_button1);	
		
		title.setText(heartRateLabel);
		updateDeviceStatus(status, info, refresh, null, null, antHrState, antHrValue, antHrDevice, antHrDevices, antHrBattery);
		refresh.setEnabled(true);
		refresh.setClickable(true);
	}
	
	
	public final void updateTempPanel()
	{
		if(panelView == null) return;
		
		TextView title = (TextView) panelView.findViewById(R.id.sensor4_text);
		TextView status = (TextView) panelView.findViewById(R.id.sensor4_status);	
		TextView info = (TextView) panelView.findViewById(R.id.sensor4_battery);	
		Button refresh = (Button) panelView.findViewById(R.id.sensor4_button1);		

		title.setText(temperatureLabel);
		updateDeviceStatus(status, info, refresh, null, null, antTempState, antTempValue, antTempDevice, antTempDevices, antTempBattery);
		refresh.setEnabled(true);
		refresh.setClickable(true);
	}
	
	public final void updatePowerPanel()
	{
		if(panelView == null) return;		
		
		TextView title = (TextView) panelView.findViewById(R.id.sensor2_text);
		TextView status = (TextView) panelView.findViewById(R.id.sensor2_status);	
		TextView info = (TextView) panelView.findViewById(R.id.sensor2_battery);	
		
		Button refresh = (Button) panelView.findViewById(R.id.sensor2_button1);	
		// The power slot is the only one that passes exit and manage buttons; the other panels
		// pass null, so updateDeviceStatus skips them.
		Button exitButton = (Button) panelView.findViewById(R.id.sensor2_button2);	
		Button manageButton = (Button) panelView.findViewById(R.id.sensor2_button3);	

		title.setText(powerLabel);
		updateDeviceStatus(status, info, refresh, exitButton, manageButton, antPwrState, antPwrValue, antPwrDevice, antPwrDevices, antPwrBattery);	
		refresh.setEnabled(true);
		refresh.setClickable(true);
	}
	
	public final void updateCadencePanel()
	{
		if(panelView == null) return;
		
		TextView title = (TextView) panelView.findViewById(R.id.sensor3_text);
		TextView status = (TextView) panelView.findViewById(R.id.sensor3_status);	
		TextView info = (TextView) panelView.findViewById(R.id.sensor3_battery);	
		Button refresh = (Button) panelView.findViewById(R.id.sensor3_button1);		

		title.setText(cadenceLabel);
		updateDeviceStatus(status, info, refresh, null, null, antCadState, antCadValue, antCadDevice, antCadDevices, antCadBattery);
		refresh.setEnabled(true);
		refresh.setClickable(true);
	}	
}

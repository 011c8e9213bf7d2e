/*
 * Builds, styles and refreshes the pager of data pages, the three bottom buttons and the status
 * bar, keeping all shared state in fields inherited through sTracksAccount. selectColorTheme fills
 * a page's template code in pageSlots and its field-type codes in pageColors, then layoutPage
 * inflates the template, sizes its rows from pagerHeight and calls setPageColors and
 * startLocationUpdates. startLocationUpdates relabels the buttons through resumeTracking and
 * dispatches on currentPage to refreshPage, which formats each field's live value into its
 * DataView. Button presses reach setPageIndex through buttonActionCodes; updateBattery and onEnd
 * enter and leave resetMode, and saveLayout persists the layout.
 */
package com.cyratia.stracks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.DataView;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;

import app.dialog.DialogFragmentBuilder;
import util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Abstract; every view, flag and helper used here without a declaration (dpToPx, formatLocalized,
 * logMessage, pagerLocked, exportWriter and the sensor values) is inherited.
 */
public abstract class sTracksLayout extends sTracksAccount {

	/**
	 * Builds a top-to-bottom gradient from a page's two colours, with dataFieldRadius dp corners
	 * and a stroke of the given pixel width. The array is cloned, so putting defaults into zero
	 * entries leaves activeColors untouched. The stroke is dark when the bottom colour is light:
	 * 0xFFA0A0A0 sums to 160 × 3 = 480, which is above 400, so it gets 0xFF303030; a darker bottom
	 * colour gets 0xFFC0C0C0.
	 */
	private GradientDrawable buildGradient(int[] clr, int border) {
		int[] clr2 = clr.clone();
		// A zero entry counts as unset and falls back to dark grey on top and light grey below.
		if (clr2[0] == 0) {
			clr2[0] = 0xFF303030;
		}
		if (clr2[1] == 0) {
			clr2[1] = 0xFFA0A0A0;
		}
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, clr2);
		drawable.setCornerRadius(dpToPx(dataFieldRadius));
		if (Color.red(clr2[1]) + Color.green(clr2[1]) + Color.blue(clr2[1]) > 400) {
			drawable.setStroke(border, 0xFF303030);
		}
		else {
			drawable.setStroke(border, 0xFFC0C0C0);
		}
		return drawable;
	}

	/**
	 * Only adds a 2 dp bottom margin. The cast needs the row's layout params to be
	 * LinearLayout.LayoutParams, so the row must already sit in a LinearLayout.
	 */
	@Override
	public final void addPageRow(LinearLayout lineLayout) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lineLayout.getLayoutParams();
		layoutParams.bottomMargin = dpToPx(2);
	}

	/**
	 * Weight 1 lets the title take the free space along its parent LinearLayout's orientation.
	 */
	@Override
	public final void styleTitle(TextView titleView) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleView.getLayoutParams();
		layoutParams.weight = 1;
	}

	/**
	 * Despite the name, this only sets a left margin in dp. The indoor dialog also uses it to
	 * indent its speed field.
	 */
	@Override
	public final void showPage(View cardView, int margin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)cardView.getLayoutParams();
		layoutParams.leftMargin = dpToPx(margin);
	}

	/**
	 * Fixed seek bar margins in dp: 10 left, 10 top, 12 right, none below.
	 */
	@Override
	public final void bindSeekBar(SeekBar seekBar) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)seekBar.getLayoutParams();
		layoutParams.leftMargin = dpToPx(10);
		layoutParams.topMargin = dpToPx(10);
		layoutParams.rightMargin = dpToPx(12);
		layoutParams.bottomMargin = dpToPx(0);
	}

	/**
	 * Adds a 25 dp right margin to the button.
	 */
	@Override
	public final void styleImageButton(ImageButton button) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
		layoutParams.rightMargin = dpToPx(25);
	}

	/**
	 * Sets the top margin in dp, with the same LinearLayout parent requirement as the other margin
	 * helpers.
	 */
	@Override
	public final void setTopMargin(View cardView, int margin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)cardView.getLayoutParams();
		layoutParams.topMargin = dpToPx(margin);
	}

	/**
	 * Greys out the lap button, drawing both lines in 0xFF777777. The small second line is the
	 * label of the action in slot 3; action code 10 shows the current page's name instead, because
	 * that action works on the current page.
	 */
	@Override
	public final void stopRecording() {
		String buttonText = "LAP";
		int actionCode = buttonActionCodes[3];
		String actionText = buttonLabels[actionCode];
		if (actionCode == 10) {
			actionText = pageNames[currentPage];
		}
		setButtonText(lapButton, 0xFF777777, buttonText, 0xFF777777, actionText);
	}

	/**
	 * Greys out the right button in the same way, using the action in slot 5.
	 */
	@Override
	public final void resetTrip() {
		String buttonText = "STOP";
		int actionCode = buttonActionCodes[5];
		String actionText = buttonLabels[actionCode];
		if (actionCode == 10) {
			actionText = pageNames[currentPage];
		}
		setButtonText(rightButton, 0xFF777777, buttonText, 0xFF777777, actionText);
	}

	/**
	 * Stores the chosen tile source and hands it to mapView before checking isSatellite, so the
	 * check sees the new source.
	 */
	@Override
	public final void onHostChosen(String hostName) {
		logMessage("set_map_type: "+hostName);
		mapTileSource = hostName;
		mapView.setSource(hostName);
		// exportWriter can still be null here. On satellite imagery the track is drawn yellow,
		// otherwise in mapTrackColor.
		if (exportWriter != null) {
			if (mapView.isSatellite()) {
				exportWriter.setMainColor(0xFFFFFF00);
			}
			else {
				exportWriter.setMainColor(mapTrackColor);
			}
		}
	}

	/**
	 * Counterpart of flashStatus. The progressVisible guard makes repeat calls do nothing. It
	 * zeroes the bar, lets updateStatusIcons decide whether the bar shows, and hides
	 * lockIndicator.
	 */
	public final void hideProgressBar() {
		if (progressVisible) {
			progressVisible = false;
			progressBar.setProgress(0);
			updateStatusIcons();
			getWindow();
			lockIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-enables swiping on the pager, turns auto-follow on and posts LayoutActionTask action 3.
	 * It returns at once if swiping is already enabled, so the task is never posted twice in a
	 * row; updateGpsStatus does the reverse.
	 */
	@Override
	public final void pauseTracking() {
		if (pagerLocked.isEnabled()) {
			return;
		}
		pagerLocked.setEnabled(true);
		exportWriter.setAutoFollow(true);
		uiHandler.post(new LayoutActionTask(this, 3));
	}

	/**
	 * Relabels all three buttons from the current state, doing nothing while busy. Each button
	 * shows a large top line and a small second line that names the action assigned to its slot in
	 * buttonActionCodes. In resetMode the outer buttons become "-" and "+" controls for pageLabel,
	 * and the centre one shows confirmLabel over resetValue.
	 */
	@Override
	public final void resumeTracking() {
		if (busy) {
			return;
		}

		int actionCode = buttonActionCodes[3];
		String actionText = buttonLabels[actionCode];
		if (actionCode == 10) {
			actionText = pageNames[currentPage];
		}
		String buttonText;
		int buttonColor;
		// Lap button text: in reset mode, pageLabel with " -" in red. Otherwise LAP in blue while
		// recording with the track active, FINISH in red while recording but stopped, and EXIT in
		// red when not recording.
		if (resetMode) {
			buttonText = pageLabel + " -";
			actionText = "Reset";
			buttonColor = 0xFFA00000;
		}
		else {
			if (recording) {
				if (trackActive) {
					buttonText = "LAP";
					buttonColor = 0xFF0000A0;
				}
				else {
					buttonText = "FINISH";
					buttonColor = 0xFFA00000;
				}
			}
			else {
				buttonText = "EXIT";
				buttonColor = 0xFFA00000;
			}
		}
		setButtonText(lapButton, buttonColor, buttonText, 0xFF111111, actionText);

		// The centre button takes its top line from slot 1 and its second line from slot 4.
		int actionCodeC = buttonActionCodes[1];
		String actionTextC = buttonLabels[actionCodeC];
		int actionCodeAC = buttonActionCodes[4];
		String actionTextC2 = buttonLabels[actionCodeAC];
		if (actionCodeAC == 10) {
			actionTextC2 = pageNames[currentPage];
			// Cutting the page name to 12 characters keeps setButtonText at its 0.66 scale, which
			// drops to 0.5 only above 12 characters. A 15-character name keeps its first 12.
			if (actionTextC2.length() > 12) {
				actionTextC2 = actionTextC2.substring(0, 12);
			}
		}
		if (resetMode) {
			actionTextC = confirmLabel;
			actionTextC2 = resetValue;
		}
		setButtonText(centerButton, 0xFF111111, actionTextC, 0xFF0000A0, actionTextC2);

		// Right button text: START in green while the track is inactive, STOP in red while it is
		// active, and pageLabel with " +" in reset mode.
		int actionCodeR = buttonActionCodes[5];
		String actionTextR = buttonLabels[actionCodeR];
		if (actionCodeR == 10) {
			actionTextR = pageNames[currentPage];
		}
		int colorR = 0xFF008020;
		String buttonTextR;
		if (resetMode) {
			buttonTextR = pageLabel + " +";
			actionTextR = plusLabel;
		}
		else {
			if (trackActive) {
				buttonTextR = "STOP";
				colorR = 0xFFA00000;
			}
			else {
				buttonTextR = "START";
			}
		}
		setButtonText(rightButton, colorR, buttonTextR, 0xFF111111, actionTextR);
	}

	/**
	 * Refreshes whatever page currentPage names. It does nothing while busy or before initialized
	 * is set.
	 */
	@Override
	public final void startLocationUpdates() {

		if (busy) {
			return;
		}
		if (!initialized) {
			return;
		}
		// These three are cleared so that only the current page sets them again. speedView is
		// bound again by the compass field in refreshPage, and chartView and scrollView by chart
		// pages 5 to 8; until then, updateCompassView and resizeChart return early.
		chartView = null;
		scrollView = null;
		speedView = null;

		resumeTracking();

		// Map tiles are downloaded only while the map page, page 3, is showing.
		if (mapView != null) {
			mapView.setDownloadEnabled(currentPage == 3);
		}
		if (!layoutReady) {
			updateStatusIcons();
		}

		// Pages 0 to 2 only refresh their fields; the other cases also bind or restyle
		// page-specific views.
		switch (currentPage) {
		case 0:
			refreshPage(0);
			break;
		case 1:
			refreshPage(1);
			break;
		case 2:
			refreshPage(2);
			break;
		// Map page. After its fields are refreshed, the overlay icons are redrawn only while
		// pageInitState is 0. They are tinted grey 80 on normal maps and black 0 on satellite
		// imagery.
		case 3:
			refreshPage(3);
			if (pageInitState != 0) {
				break;
			}
			int color = 80;
			if (mapView.isSatellite()) {
				color = 0;
			}
			getResources();

			// The scale multiplies the icon's alpha, so 2.5 turns a source alpha of 60 into 150,
			// and 120 is clamped at 255.
			Bitmap upShapeCards = tintBitmap(R.drawable.layer, color, color, color, 2.5f);
			topButton.setImageBitmap(upShapeCards);

			Bitmap instanceCards = tintBitmap(R.drawable.reset, color, color, color, 1.0f);
			bottomButton.setImageBitmap(instanceCards);

			// The target icon turns red (230, 0, 0) while exportWriter is in follow mode.
			if (exportWriter.isFollowMode()) {
				Bitmap instanceCards1 = tintBitmap(R.drawable.target, 230, 0, 0, 1f);
				gpsButton.setImageBitmap(instanceCards1);
			}
			else {
				Bitmap instanceCards1 = tintBitmap(R.drawable.target, color, color, color, 1f);
				gpsButton.setImageBitmap(instanceCards1);
			}

			Bitmap instanceCards2 = tintBitmap(R.drawable.pause, color, color, color, 1.0f);
			recordButton.setImageBitmap(instanceCards2);

			Bitmap instanceCards3;
			// A tinted lock icon shows while the pager can be swiped; otherwise the unlock
			// drawable is used untinted.
			if (pagerLocked.isEnabled()) {
				instanceCards3 = tintBitmap(R.drawable.lock, color, color, color, 1.0f);
				lockButton.setImageBitmap(instanceCards3);
			}
			else {
				Drawable drawable = getDrawable(R.drawable.unlock);
				lockButton.setImageDrawable(drawable);
			}

			Bitmap instance;
			// One compass icon for each rotationMode, 0 to 2, matching the icons vibrate sets.
			switch (rotationMode) {
			case 0:
				instance = tintBitmap(R.drawable.gravity, color, color, color, 1.0f);
				compassButton.setImageBitmap(instance);
				break;
			case 1:
				instance = tintBitmap(R.drawable.compass_black, color, color, color, 1.0f);
				compassButton.setImageBitmap(instance);
				break;
			case 2:
				instance = tintBitmap(R.drawable.compass_red, color, color, color, 1.0f);
				compassButton.setImageBitmap(instance);
				break;
			}

			// Mode 2 leaves the rotation to the sensor-driven path. Mode 1 turns the map to
			// rotationAngle only while the pager can be swiped; every other case resets the map to
			// 0.
			if (rotationMode != 2) {
				if (pagerLocked.isEnabled() && rotationMode == 1) {
					mapView.setRotation((float) rotationAngle);
				}
				else {
					mapView.setRotation(0);
				}
			}
			break;
		// Satellite page. The first chart always shows type 1, labelled "GPS". The second shows
		// gpsMode, which doubles as the type filter for setGpsLabels.
		case 4:
			refreshPage(4);

			setGpsLabels(gpsChartA, gpsChartB, gpsChartC, "GPS", 1);
			// An unset gpsMode (-1) becomes 6 if any listed satellite has type 6, and 3 otherwise.
			// Mode 0, labelled ALL, shows every satellite, because setGpsLabels filters only when
			// the type is above 0.
			if (gpsMode == -1) {
				for (int i = 0; i < satelliteCount; i++) {
					if (satelliteTypes[i] == 6) {
						gpsMode = 6;
					}
				}
			}
			if (gpsMode == -1) {
				gpsMode = 3;
			}

			String gpsName = "";
			switch (gpsMode) {
			case 0:
				gpsName = "ALL";
				break;
			case 1:
				gpsName = "GPS";
				break;
			case 2:
				gpsName = "SBAS";
				break;
			case 3:
				gpsName = "ГЛОНАСС";
				break;
			case 4:
				gpsName = "QZSS";
				break;
			case 5:
				gpsName = "Beidou";
				break;
			case 6:
				gpsName = "Galileo";
				break;
			}

			// An unknown gpsMode leaves the label empty but is still used as the filter.
			setGpsLabels(gpsChartD, gpsChartE, gpsChartF, gpsName, gpsMode);

			break;
		// Statistics chart. The title is suffixed with the altitude source chosen by chartMode: -1
		// all, 0 gps, 1 srtm3, 2 baro.
		case 5:
			chartView = (LineChartView)statsPage.findViewById(R.id.line_chart);
			titleView = (TextView)statsPage.findViewById(R.id.chart_title);
			String chartLabel = chartTitle;
			if (chartMode == -1) {
				chartLabel = chartLabel + "  (all)";
			}
			else if (chartMode == 0) {
				chartLabel = chartLabel + "  (gps)";
			}
			else if (chartMode == 1) {
				chartLabel = chartLabel + "  (srtm3)";
			}
			else if (chartMode == 2) {
				chartLabel = chartLabel + "  (baro)";
			}
			titleView.setText(chartLabel);

			// Every source series is first made transparent, then the selected one gets a
			// half-transparent white fill (0x80FFFFFF). With chartMode -1, series 0 to 2 all stay
			// visible and unfilled. Series 3 is always shown.
			for (int i = 0; i < 3; i++) {
				chartView.setSeriesFillColor(i, 0x00000000);
			}
			if (chartMode != -1) {
				chartView.setSeriesFillColor(chartMode, 0x80FFFFFF);
			}
			chartView.setSeriesVisible(0, chartMode == 0 || chartMode == -1);
			chartView.setSeriesVisible(1, chartMode == 1 || chartMode == -1);
			chartView.setSeriesVisible(2, chartMode == 2 || chartMode == -1);
			chartView.setSeriesVisible(3, true);

			chartView.invalidate();

			scrollView = (MyScrollView)statsPage.findViewById(R.id.scroll_view);

			refreshPage(5);

			break;
		// Pages 6 to 8 follow the same pattern: bind that page's chart and scroll view for
		// resizeChart, redraw, then refresh the fields.
		case 6:
			chartView = (LineChartView)altitudePage.findViewById(R.id.line_chart);
			titleView = (TextView)altitudePage.findViewById(R.id.chart_title);

			chartView.invalidate();

			scrollView = (MyScrollView)altitudePage.findViewById(R.id.scroll_view);

			refreshPage(6);

			break;
		case 7:
			chartView = (LineChartView)speedPage.findViewById(R.id.line_chart);
			titleView = (TextView)speedPage.findViewById(R.id.chart_title);

			chartView.invalidate();

			scrollView = (MyScrollView)speedPage.findViewById(R.id.scroll_view);

			refreshPage(7);

			break;
		case 8:
			chartView = (LineChartView)heartratePage.findViewById(R.id.line_chart);
			titleView = (TextView)heartratePage.findViewById(R.id.chart_title);

			chartView.invalidate();

			scrollView = (MyScrollView)heartratePage.findViewById(R.id.scroll_view);

			refreshPage(8);

			break;
		}
	}

	/**
	 * Runs the action assigned to button slot id through buttonActionCodes. It does nothing while
	 * pageHandled is set, and codes without a case (such as 4 and 6) do nothing.
	 */
	@Override
	public final void setPageIndex(int id) {

		if (pageHandled) {
			return;
		}

		switch (buttonActionCodes[id]) {

		// Code 0 toggles recording.
		case 0:
			if (trackActive) {
				stopRecording2();
			}
			else {
				startRecording2();
			}
			break;

		// Code 1 records a lap while the track is active. When recording but stopped, it finishes
		// the track. When not recording, it shows the info dialog.
		case 1:
			if (trackActive) {
				recordLap(0);
			}
			else {
				if (recording) {
					trackActive = false;
					// The course location is taken and cleared before either dialog opens; the
					// short confirm dialog below still receives it through its listener.
					Location location = courseLocation;
					courseLocation = null;
					// With 10 or more laps, a form opens with name and description fields, account
					// name and password fields, and two account checkboxes. Fewer laps give a
					// plain confirm dialog showing the track name.
					if (lapCount >= 10) {
						DialogFragmentBuilder dialog = new DialogFragmentBuilder(this, dialogTheme);
						View dialogView = dialog.inflateCustomView(R.layout.account_layout);
						TextView userView = (TextView)dialogView.findViewById(R.id.helpLabel);
						userView.setText(trackNameLabel);
						final EditText nameField = (EditText)dialogView.findViewById(R.id.dialogField);
						nameField.setText(trackName);
						userView = (TextView)dialogView.findViewById(R.id.helpLabel1);
						userView.setText(descriptionLabel);
						final EditText descField = (EditText)dialogView.findViewById(R.id.dialogField1);
						descField.requestFocus();

						String username2 = userName;
						final EditText userField2 = (EditText)dialogView.findViewById(R.id.dialogField2);
						// The account field is filled with the part of userName before the first
						// '@'. An '@' at index 5 keeps 5 characters; a name without '@' is kept
						// whole.
						int pos1 = username2.indexOf("@");
						if (pos1 == -1) {
							pos1 = username2.length();
						}
						username2 = username2.substring(0, pos1);
						userField2.setText(username2);
						userField2.setSelection(username2.length());
						ImageButton lockButton;
						lockButton = (ImageButton)dialogView.findViewById(R.id.passwordButton2);
						lockButton.setOnClickListener(new DialogOptionClickListener(this, userField2, 0));

						final EditText passwordField2 = (EditText)dialogView.findViewById(R.id.dialogField3);
						passwordField2.setText("");
						passwordField2.setSelection(0);
						lockButton = (ImageButton)dialogView.findViewById(R.id.passwordButton3);
						lockButton.setOnClickListener(new DialogOptionClickListener(this, passwordField2, 1));

						CheckBox checkAll = dialog.findCheckBox(R.id.checkboxAll);
						checkAll.setText("  sTracks (" + userName + ")");
						checkAll.setChecked(false);

						CheckBox checkBox = dialog.findCheckBox(R.id.checkbox);
						if (stravaUser.equals("")) {
							checkBox.setText("  Strava");
						}
						else {
							checkBox.setText("  Strava  (" + stravaUser + ")");
						}
						checkBox.setChecked(false);

						// With no userName, the first checkbox is hidden and the second stays
						// visible. With a userName, the second is hidden only when
						// stravaRefreshToken is empty.
						if (userName.equals("")) {
							checkAll.setVisibility(View.GONE);
						}
						else {
							if (stravaRefreshToken.equals("")) {
								checkBox.setVisibility(View.GONE);
							}
						}

						dialog.setPositiveButton(confirmLabel, new ConfigFormClickListener(
								this, checkAll, checkBox, userField2,
								passwordField2, nameField, descField));
						dialog.setNegativeButton(cancelLabel,
								new DialogButtonListener3(this, 4));
						dialog.displayDialog(true);
					}
					else {
						// Confirm runs DialogButtonListener3 action 3. Cancel hands the saved
						// location to ConfigDialogListener with code 6.
						DialogFragmentBuilder dialog = new DialogFragmentBuilder(
								this, dialogTheme);
						dialog.setMessage(trackName);
						dialog.setPositiveButton(confirmLabel,
								new DialogButtonListener3(this, 3));
						dialog.setNegativeButton(cancelLabel, new ConfigDialogListener(this,
								location, 6));
						dialog.displayDialog(false);
					}
				}
				else {
					showInfoDialog();
				}
			}
			break;

		// Code 2 opens the menu, sliding it in from the right.
		case 2:
			menuController.showAt(1, -10, R.style.animation_slide_in_out_right);
			break;

		case 3:
			openTrackList();
			break;

		case 5:
			openWayPointMap("Waypoint "+waypointName, true);
			break;

		case 7:
			showCalibrationDialog();
			break;

		// Code 8 opens a page on serverHost built from userName.
		case 8:
			openUrl("http://" + serverHost + "/biking/" + userName);
			break;

		// Code 9 asks for confirmation before locking the display; cancelling does nothing.
		case 9: {
			DialogFragmentBuilder dialog = new DialogFragmentBuilder(this, lockDisplayLabel);
			dialog.setMessage(unlockHintLabel);
			dialog.setPositiveButton(confirmLabel, new DialogButtonListener3(this, 6));
			dialog.setNegativeButton(cancelLabel, null);
			dialog.displayDialog(false);
			break;
		}

		// Code 10 toggles reset mode for the current page: onEnd leaves it and updateBattery
		// enters it.
		case 10:
			if (resetMode) {
				onEnd();
			}
			else {
				updateBattery();
			}
			break;

		// Code 11 calls stopLocationUpdates while recording, and shows the info dialog otherwise.
		case 11:
			if (recording) {
				stopLocationUpdates();
			}
			else {
				showInfoDialog();
			}
			break;

		// Code 12 toggles the status flash: it hides a visible one, or flashes statusPending.
		case 12:
			if (progressVisible) {
				hideProgressBar();
			}
			else {
				flashStatus(statusPending);
			}
			break;

		// Code 13 opens the indoor-recording dialog, but only when not recording. Each opening
		// resets indoorSpeed to 25.0 and pre-fills the field with it at one decimal, with the
		// cursor at the end.
		case 13:
			if (!recording) {
				String messageText = " " + indoorInfo;
				indoorSpeed = 25.0f;
				DialogFragmentBuilder dialog = new DialogFragmentBuilder(this, "Indoor Recording");
				dialog.setMessage(messageText);
				addHelpLink(dialog, "indoor.html");
				final LinearLayout fieldLayout = new LinearLayout(this);
				fieldLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView labelView2 = dialog.createTextView();
				labelView2.setTextSize(18);
				labelView2.setText("Speed   ");
				final EditText fieldView = dialog.createEditText();
				fieldView.setTextSize(18);
				fieldView.setKeyListener(new DigitsKeyListener());
				String speedString = formatLocalized("%.1f", indoorSpeed);
				fieldView.setText(speedString);
				fieldView.setSelection(speedString.length());

				TextView labelView3 = dialog.createTextView();
				labelView3.setTextSize(18);
				labelView3.setText("  km/h");

				fieldLayout.addView(fieldView);
				// This must come after addView, because the margin helpers cast to
				// LinearLayout.LayoutParams, which the field only has once it is inside
				// fieldLayout. The 100 dp width set on the next line depends on the same order.
				showPage(fieldView, 50);
				fieldLayout.addView(labelView3);

				final RadioGroup optionGroup = new RadioGroup(this);
				int option = 1;
				// The speed row starts hidden. LayoutRadioListener gets the row so it can react
				// when the radio choice changes.
				fieldLayout.setVisibility(View.GONE);
				((LinearLayout.LayoutParams)fieldView.getLayoutParams()).width = dpToPx(100);
				RadioButton button;
				button = dialog.createRadioButton();
				button.setText("   Speed Sensor");
				// Explicit ids 1 and 2 let check(option) with option 1 select "Speed Sensor", and
				// let OptionsClickListener tell the two choices apart.
				button.setId(1);
				optionGroup.addView(button);

				button = dialog.createRadioButton();
				button.setText("   Fixed Speed");
				button.setId(2);
				optionGroup.addView(button);

				optionGroup.setOnCheckedChangeListener(new LayoutRadioListener(fieldLayout));
				optionGroup.check(option);
				dialog.addContentView(optionGroup);
				dialog.addContentView(fieldLayout);
				dialog.setContentPadding(10, 10, 10, 10);
				dialog.setPositiveButton("START", new OptionsClickListener(this, optionGroup, fieldView, 3));
				dialog.setNegativeButton(cancelLabel, null);
				dialog.displayDialog(false);
			}
			break;

		// Codes 14 and 15 move the pager one position forward or back, with animation.
		case 14:
			int pos = pagerLocked.getCurrentItem();
			pagerLocked.setCurrentItem(pos + 1, true);
			break;
		case 15:
			pos = pagerLocked.getCurrentItem();
			pagerLocked.setCurrentItem(pos - 1, true);
			break;
		}
	}

	/**
	 * Writes a button's label. It clears any compound drawables first. An empty text2 leaves a
	 * single line in color1. Otherwise text2 goes on a second line, drawn smaller and in color2;
	 * emptyLabel is shown as "---".
	 */
	final void setButtonText(Button button, int color1, String text, int color2, String text2) {
		button.setTextColor(color1);
		button.setCompoundDrawables(null, null, null, null);
		if (text2.equals("")) {
			button.setText(text);
			return;
		}
		if (text2.equals(emptyLabel)) {
			text2 = "---";
		}
		String str = text + "\n" + text2;
		SpannableString text3 = new SpannableString(str);
		// The spans run from text.length(), which is the newline, to the end. For "LAP" and
		// "Reset", they cover indices 3 to 9 of the 9-character string.
		float scale = text2.length() > (12) ? .5f : .66f;
		text3.setSpan(new RelativeSizeSpan(scale), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text3.setSpan(new ForegroundColorSpan(color2), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(text3);
	}

	/**
	 * Does nothing until refreshPage binds a compass field (type 21) to speedView. The label is
	 * pageTitles[21] followed by the heading to one decimal and a degree sign. For heading 100:
	 * step is 26, because 26 × 3.75 = 97.5; the remainder of 2.5 gives an offset ratio of about
	 * 0.667, and 23 characters of compassPattern are shown starting at index 26.
	 */
	public final void updateCompassView() {

		if (speedView == null) {
			return;
		}
		speedView.setLabel(pageTitles[21] + formatLocalized("  %5.1f", heading) + AppUtils.fromHtml("&deg;").toString());

		// the compass strip moves by one character per 3.75 degrees
		int step = (int)(heading / 3.75);
		// 96 steps of 3.75 degrees make 360, so the index wraps once per turn. The substring needs
		// compassPattern to have at least index + 23 characters, which is up to 118.
		int index = step % 96;
		double angle = heading - 3.75 * step;
		double ratio = angle / 3.75;

		speedView.setCompassOffset(ratio);
		speedView.setValue(compassPattern.substring(index, index + 23));

		speedView.invalidate();
	}

	/**
	 * Returns a new ARGB_8888 copy of a drawable resource, painted in one flat colour. The colour
	 * matrix ignores the source RGB and writes r, g and b to every pixel, with alpha set to source
	 * alpha × scale, clamped to 255. The icon's shape therefore survives, but its own colours do
	 * not.
	 */
	public final Bitmap tintBitmap(int image, int r, int g, int b, float scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
		Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		float[] array = new float[] {
				0, 0, 0, 0, r,
				0, 0, 0, 0, g,
				0, 0, 0, 0, b,
				0, 0, 0, scale, 0
		};
		ColorMatrix colorMatrix = new ColorMatrix(array);
		ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixColorFilter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return copy;
	}

	/**
	 * Rebuilds a page. It inflates the template chosen by pageSlots and sizes the rows so they
	 * fill pagerHeight. It wraps each field in a DevMenuTouchListener kept in pageWidgetViews,
	 * then repaints the page and refreshes the current one.
	 */
	public final void layoutPage(int pageNum) {
		int assetCode = 0;
		final LinearLayout assetLayout;
		final LinearLayout parentLayout;

		// pagerHeight is computed only while it is 0. The pager's measured height is used when it
		// is above 0. Otherwise the height is windowHeight minus topInset and the bottom bar. With
		// the navigation bar hidden, the subtraction and addition together replace windowHeight
		// with systemUiOffset.
		if (pagerHeight == 0) {
			int layoutHeight = 0;
			if (pagerLocked != null) {
				layoutHeight = pagerLocked.getMeasuredHeight();
			}
			int height = windowHeight - topInset - dpToPx(bottomBarDp);
			boolean bool1 = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
			if (bool1) {
				height = height - windowHeight + systemUiOffset;
			}
			// isInMultiWindowMode exists only from API 24, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				boolean bool2 = isInMultiWindowMode();
				if (bool2) {
					height += multiWindowOffset;
				}
			}
			int newHeight = height;
			if (layoutHeight > 0) {
				newHeight = layoutHeight;
			}
			logMessage("");
			logMessage("MEASURED  HEIGHT: " + layoutHeight);
			logMessage("COMPUTED  HEIGHT: " + height);
			pagerHeight = newHeight;
			logMessage("");
			logMessage("COMPUTE VIEW_PAGER_HEIGHT");
			logMessage("height = " + pagerHeight);
		}

		// Pages 3 and up choose from five templates and place them inside the page's
		// data_page_layout. Pages 0 to 2 choose from thirteen and replace the page view's own
		// content.
		if (pageNum >= 3) {
			int pageCode = pageSlots[pageNum];
			switch (pageCode) {
			case 0: assetCode = R.layout.map_layout; break;
			case 1: assetCode = R.layout.chart_layout; break;
			case 2: assetCode = R.layout.data_layout1; break;
			case 3: assetCode = R.layout.data_layout2; break;
			case 4: assetCode = R.layout.data_layout3; break;
			}

			assetLayout = (LinearLayout)layoutInflater.inflate(assetCode, null);
			parentLayout = ((LinearLayout)pageViews[pageNum].findViewById(R.id.data_page_layout));
		}
		else {
			int actionCode = pageSlots[pageNum];
			switch (actionCode) {
			case 0: assetCode = R.layout.data_layout1_1; break;
			case 1: assetCode = R.layout.data_layout1_2; break;
			case 2: assetCode = R.layout.data_layout2_1; break;
			case 3: assetCode = R.layout.data_layout2_2; break;
			case 4: assetCode = R.layout.data_layout2_3; break;
			case 5: assetCode = R.layout.data_layout2_4; break;
			case 6: assetCode = R.layout.data_layout2_5; break;
			case 7: assetCode = R.layout.data_layout2_6; break;
			case 8: assetCode = R.layout.data_layout2_7; break;
			case 9: assetCode = R.layout.data_layout2_8; break;
			case 10: assetCode = R.layout.data_layout1_3; break;
			case 11: assetCode = R.layout.data_layout1_4; break;
			case 12: assetCode = R.layout.data_layout1_5; break;
			}

			assetLayout = (LinearLayout)layoutInflater.inflate(assetCode, null);
			parentLayout = (LinearLayout)pageViews[pageNum];
		}
		// Kept so that setPageColors and refreshPage can walk the same rows later.
		pageLayouts[pageNum] = assetLayout;

		parentLayout.removeAllViews();
		parentLayout.addView(assetLayout);
		assetLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		assetLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		// Rows share the pager height minus 3.5 dp. Pages 3 and up always divide by 6, whatever
		// their row count. The remainder goes one pixel each to the first rows. For example, 1003
		// px over 4 rows gives itemHeight 250 and extraHeight 3, so rows 0 to 2 get 251 and row 3
		// gets 250, each minus dataFieldMargin. widgetHeights must hold at least one entry per
		// row.
		int marginHeight = dpToPx(3.5f);
		int templateHeight = pagerHeight - marginHeight;
		int elementCount = assetLayout.getChildCount();
		int itemHeight = templateHeight / elementCount;
		int extraHeight = templateHeight - itemHeight * elementCount;
		int dataFieldBorderOffset = dataFieldBorder;
		if (pageNum >= 3) {
			itemHeight = templateHeight / 6;
			extraHeight = templateHeight - itemHeight * 6;
		}
		for (int ii = 0; ii < elementCount; ii++) {
			widgetHeights[ii] = itemHeight - dataFieldMargin;
			if (ii < extraHeight) {
				widgetHeights[ii]++;
			}
			// Every row except the last grows by the border width. The later rows' reduced top
			// margin takes it back, so neighbouring borders overlap instead of doubling.
			if (ii < elementCount - 1) {
				widgetHeights[ii] = widgetHeights[ii] + dataFieldBorderOffset;
			}
		}
		int index = 0;
		// index counts widgets across all rows, so a widget's index here is its entry in
		// pageColors and pageWidgetViews, which refreshPage and setPageColors also walk in this
		// order.
		for (int ii = 0; ii < elementCount; ii++) {
			LinearLayout linearLayout = (LinearLayout) assetLayout.getChildAt(ii);
			int widgetCount = linearLayout.getChildCount();
			for (int jj = 0; jj < widgetCount; jj++) {
				View view = linearLayout.getChildAt(jj);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				layoutParams.height = widgetHeights[ii];
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.leftMargin = 0;
				layoutParams.rightMargin = 0;
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin = 0;
				// The first row gets half a margin above it and the last row a full margin below.
				// A second widget in a row is indented by the margin minus the border.
				if (ii == 0) {
					layoutParams.topMargin = dataFieldMargin / 2;
				}
				else {
					layoutParams.topMargin = dataFieldMargin - dataFieldBorderOffset;
				}
				if (ii == elementCount - 1) {
					layoutParams.bottomMargin = dataFieldMargin;
				}
				if (jj == 1) {
					layoutParams.leftMargin = dataFieldMargin - dataFieldBorderOffset;
				}
				pageWidgetViews[pageNum][index] = new DevMenuTouchListener(this, pageNum, index, view);
				index++;
			}
		}
		// Repaints every field (-1), then refreshes whichever page is current.
		setPageColors(pageNum, -1);
		startLocationUpdates();
	}

	/**
	 * Binds the pager to an adapter over pageViews and attaches the page-change and size
	 * listeners. Saved state is disabled. saveSettings then sets the start position and the
	 * offscreen limit.
	 */
	public final void addPageListener() {
		pagerLocked = (MyViewPager) findViewById(R.id.view_pager_locked);
		PagePagerAdapter adapter = new PagePagerAdapter(this, pageViews);
		pagerLocked.setAdapter(adapter);
		pagerLocked.setSaveEnabled(false);
		pagerLocked.addOnPageChangeListener(new LayoutListener(this));
		pagerLocked.setSizeListener(new PagerResizeListener(this));

		saveSettings();
	}

	public final void resizeChart(float scale) {

		if (chartView == null) {
			return;
		}

		// A scale of 0 resets the width to pagerWidth minus 30 dp. Otherwise the width is
		// multiplied and truncated: 600 px at 1.5 becomes 900.
		ViewGroup.LayoutParams params = chartView.getLayoutParams();

		if (scale == 0f)
			params.width = pagerWidth - dpToPx(30);
		else
			params.width *= scale;
		chartView.setLayoutParams(params);

		// One x-axis label per 60 px, so a 900 px chart gets 15 labels.
		chartView.setXLabelCount(params.width/60);

		// A chart narrower than the pager turns off chart scrolling and re-enables swiping. A
		// wider one turns scrolling on and disables swiping.
		if (params.width < pagerWidth) {
			scrollView.setEnabled(false);
			scrollView.post(new LayoutActionTask(this, 0));
			if (!pagerLocked.isEnabled()) {
				pagerLocked.setEnabled(true);
			}
		}
		else {
			scrollView.setEnabled(true);
			if (pagerLocked.isEnabled()) {
				pagerLocked.setEnabled(false);
				showMessage("Pager locked.");
			}
		}
	}

	/**
	 * Draws one bar per satellite of the given type (every satellite when type is 0 or less),
	 * sorted by satelliteBins, with each bar's height taken from speedHistory. textB shows used /
	 * total, where used counts the entries marked in pageEnabledHistory.
	 */
	final void setGpsLabels(BarChartView barView, TextView textA, TextView textB, String label, int type) {
		String labelStr;
		int[] values = new int[256];

		int used = 0;
		int total = 0;
		// This counts satellites per bin, and the loop below turns the counts into running totals,
		// so values[b] is the number of satellites with a bin up to b. Bins must lie between 0 and
		// 255.
		for (int ii = 0; ii < satelliteCount; ii++) {
			if (type > 0) {
				if (satelliteTypes[ii] != type) {
					continue;
				}
			}
			boolean b1 = almanacHistory[ii];
			boolean b2 = ephemerisHistory[ii];
			if (pageEnabledHistory[ii]) {
				used++;
			}

			values[satelliteBins[ii]]++;
			total++;
		}
		for (int ii = 1; ii < values.length; ii++) {
			values[ii] += values[ii - 1];
		}

		// The chart always has at least 14 slots, with label scale 12 / barCount; more satellites
		// widen it to one slot each.
		barCount = 14;
		if (total > barCount) {
			barCount = total;
		}

		barView.clearSeries(0);
		barView.clearXLabels();
		barView.setXLabelScale(12.0f/barCount);
		for (int ii = 0; ii < barCount; ii++) {
			barView.addXLabelGap();
		}

		textA.setText(label);
		textB.setText(formatLocalized("%d / %d", used, total));

		// Decrementing the running total before placing each bar sorts the bars by bin. With bins
		// 5, 3 and 5, the running totals are 1 at bin 3 and 3 at bin 5, so the bars land at x = 2,
		// 0 and 1.
		for (int ii = 0; ii < satelliteCount; ii++) {
			if (type > 0) {
				if (satelliteTypes[ii] != type) {
					continue;
				}
			}
			// Colour comes from the rounded value, capped at satelliteMaxLevel, then scaled and
			// doubled. With a maximum of 50 the step is 5: a value of 20 gives 200, which is
			// rgb(155, 100, 200), and 40 gives 400, which is rgb(55, 200, 112).
			float snr = speedHistory[ii];
			int jj = (int)(0.5f + snr);
			int maxValue = satelliteMaxLevel;
			if (jj > maxValue) {
				jj = maxValue;
			}
			int step = 256 / maxValue;
			int col = 0x00000000;
			jj = step * jj;
			jj = jj * 2;
			if (jj < 256) {
				col = Color.rgb(255 - jj/2, jj/2, jj);
			}
			else {
				col = Color.rgb(255 - (jj/2), jj/2, 2*256 - jj);
			}
			// Satellites not marked in use are grey. Any value of 0.1 or below is red, whatever
			// its use state.
			if (!pageEnabledHistory[ii]) {
				col = Color.rgb(150, 150, 150);
			}
			labelStr = formatLocalized("%d", satelliteBins[ii]);
			if (snr <= 0.1f) {
				col = 0xffff0000;
			}

			values[satelliteBins[ii]]--;
			barView.addPoint(0, values[satelliteBins[ii]], snr, col);
			barView.setXLabel(labelStr, values[satelliteBins[ii]]);
		}

		// The unused slots after the last satellite get grey zero-height bars with blank labels.
		for (int iii = total; iii < barCount; iii++) {
			labelStr = "";
			barView.addPoint(0, iii, 0.0, 0xFF888888);
			barView.setXLabel(labelStr, iii);
		}

		barView.invalidate();
	}

	/**
	 * Leaves reset mode and does nothing if it is not active. On the map page it ends tracking
	 * mode, centres on targetLocation (or else lapStartLocation) and restores zoomLevel.
	 */
	public final void onEnd() {

		if (!resetMode) {
			return;
		}

		resetMode = false;

		if (currentPage == 3) {
			exportWriter.setTrackingMode(false);
			if (targetLocation != null) {
				exportWriter.centerOn(targetLocation);
			}
			else if (lapStartLocation != null) {
				exportWriter.centerOn(lapStartLocation);
			}
			mapView.setZoom(zoomLevel);
		}

		// Redraws buttons and page without the reset labels, persists the edited layout, and
		// re-enables the swiping that updateBattery turned off.
		startLocationUpdates();
		saveLayout();
		pagerLocked.setEnabled(true);
	}

	/**
	 * Sets the root background to a three-stop gradient. Only exact Color.BLUE, GREEN and RED are
	 * recognised; any other value, including the white used in reset mode, gives the grey default.
	 */
	public final void setSensorIcons(int color) {

		int[] colors = new int[] {0xFF808080, 0xFF505050, 0xFF606060};
		switch (color) {
			case Color.BLUE:
				colors = new int[] {0xFF3388DD, 0xFF0A3088, 0xFF1A50A1};
				break;
			case Color.GREEN:
				colors = new int[] {0xFF50A870, 0xFF005030, 0xFF208040};
				break;
			case Color.RED:
				colors = new int[] {0xFFDD3344, 0xFF880A15, 0xFFA11D30};
				break;
		}
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		rootView.setBackground(drawable);
	}

	/**
	 * Resets every page and button to its defaults. Margin and radius become 0 and the border
	 * defaultBorder. Each page gets its built-in fields through selectColorTheme and its
	 * visibility from pageVisible, and the button actions are copied from defaultActionCodes.
	 */
	@Override
	public final void initSensors() {
		logMessage("reset layout");
		dataFieldMargin = 0;
		dataFieldRadius = 0;
		dataFieldBorder = defaultBorder;
		for (int page = 0; page < pageViews.length; page++) {
			selectColorTheme(page);
			pageShown[page] = pageVisible[page];
		}

		for (int ii = 0; ii < buttonActionCodes.length; ii++) {
			buttonActionCodes[ii] = defaultActionCodes[ii];
		}

		resumeTracking();
	}

	/**
	 * Counterpart of hideProgressBar, and ignored while the flash is already showing. It marks it
	 * visible, shows the text as a sticky status, and posts LayoutActionTask action 1 to run 1000
	 * ms later.
	 */
	public final void flashStatus(String text) {

		if (progressVisible) {
			return;
		}

		progressVisible = true;
		progressBar.setProgress(0);

		updateStatusIcons();
		showStickyStatus(text);
		uiHandler.postDelayed(new LayoutActionTask(this, 1), 1000);
	}

	/**
	 * Restores each page's colours from colorThemeCopies, cloning so later edits leave the copies
	 * intact. It relays out every page that has a view, without touching its fields.
	 */
	@Override
	public final void releaseSensors() {
		logMessage("reset layout colors");
		for (int page = 0; page < pageViews.length; page++) {
			activeColors[page] = colorThemeCopies[page].clone();
			if (pageViews[page] != null) {
				layoutPage(page);
			}
		}
	}

	/**
	 * Adding 0.49 and truncating rounds up only from .51: 89.51 gives 90, and 89.5 gives 89. A
	 * value of 0 or below shows "---".
	 */
	final void setRpmField(DataView widget, double value) {
		widget.setCentered(true);
		if (value > 0) {
			widget.setUnit("rpm");
			widget.setValue(formatLocalized("%d", (int)(value + 0.49f)));
		}
		else {
			widget.setValue("---");
		}
	}

	/**
	 * Loads a page's built-in defaults. pageColors holds field-type codes per widget index, which
	 * refreshPage reads, not colours. All 12 entries are cleared first, then pages 0 to 8 get a
	 * fixed template and field list. A page with no view yet is not laid out.
	 */
	@Override
	public final void selectColorTheme(int pageNum) {

		pageSlots[pageNum] = pageOrder[pageNum];
		activeColors[pageNum] = colorThemeCopies[pageNum].clone();

		for (int ii = 0; ii < 12; ii++) {
			pageColors[pageNum][ii] = 0;
		}

		// The slot values feed layoutPage. Page 0's slot 10 selects data_layout1_3, page 3's slot
		// 0 selects the map template, and pages 4 to 8 use slot 2, which selects data_layout1.
		switch (pageNum) {
		case 0:
			pageSlots[0] = 10;
			pageColors[0][0] = 2;
			pageColors[0][1] = 1;
			pageColors[0][2] = 6;
			pageColors[0][3] = 7;
			pageColors[0][4] = 9;
			pageColors[0][5] = 10;
			pageColors[0][6] = 30;
			pageColors[0][7] = 22;
			pageColors[0][8] = 33;
			pageColors[0][9] = 29;
			break;
		case 1:
			pageSlots[1] = 10;
			pageColors[1][0] = 16;
			pageColors[1][1] = 15;
			pageColors[1][2] = 55;
			pageColors[1][3] = 54;
			pageColors[1][4] = 59;
			pageColors[1][5] = 58;
			pageColors[1][6] = 57;
			pageColors[1][7] = 56;
			pageColors[1][8] = 60;
			pageColors[1][9] = 27;
			break;
		case 2:
			pageSlots[2] = 11;
			pageColors[2][0] = 21;
			pageColors[2][1] = 2;
			pageColors[2][2] = 1;
			pageColors[2][3] = 63;
			pageColors[2][4] = 64;
			pageColors[2][5] = 68;
			pageColors[2][6] = 69;
			pageColors[2][7] = 71;
			pageColors[2][8] = 72;
			pageColors[2][9] = 18;
			pageColors[2][10] = 73;
			break;
		case 3:
			pageSlots[3] = 0;
			pageColors[3][0] = 9;
			pageColors[3][1] = 10;
			break;
		case 4:
			pageSlots[4] = 2;
			pageColors[4][0] = 63;
			pageColors[4][1] = 17;
			pageColors[4][2] = 64;
			pageColors[4][3] = 66;
			break;
		case 5:
			pageSlots[5] = 2;
			pageColors[5][0] = 10;
			pageColors[5][1] = 11;
			pageColors[5][2] = 12;
			pageColors[5][3] = 13;
			break;
		case 6:
			pageSlots[6] = 2;
			pageColors[6][0] = 25;
			pageColors[6][1] = 24;
			pageColors[6][2] = 23;
			pageColors[6][3] = 44;
			break;
		case 7:
			pageSlots[7] = 2;
			pageColors[7][0] = 31;
			pageColors[7][1] = 32;
			break;
		case 8:
			pageSlots[8] = 2;
			pageColors[8][0] = 7;
			pageColors[8][1] = 8;
			break;
		}
		if (pageViews[pageNum] == null) {
			return;
		}
		layoutPage(pageNum);
	}

	/**
	 * -9999.0 means unknown and shows "---". Feet divide by 0.3048, so 100 m shows as 328 ft.
	 */
	final void setDistanceField(DataView widget, double distance) {
		if (distance != -9999.0) {
			widget.setUnit(distanceUnit == 0 ? "m" : "ft");
			widget.setValue(formatLocalized("%.0f", distanceUnit == 1 ? (distance / 0.3048) : distance));
		}
		else
		{
			widget.setCentered(true);
			widget.setValue("---");
		}
	}

	/**
	 * Writes the layout synchronously with commit: the field styling, each page's two colours,
	 * slot, visibility and 11 field codes, and every button action.
	 */
	public final void saveLayout() {

		logMessage("save layout");

		SharedPreferences preferences = getSharedPreferences("sTracksPrefsFile", 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("data_field_margin", dataFieldMargin);
		editor.putInt("data_field_radius", dataFieldRadius);
		editor.putInt("data_field_border", dataFieldBorder);

		for (int page = 0; page < pageViews.length; page++) {
			editor.putInt("data_bg_clr1_" + page, activeColors[page][0]);
			editor.putInt("data_bg_clr2_" + page, activeColors[page][1]);

			editor.putInt("data_fields_" + page, pageSlots[page]);
			editor.putBoolean("view_visible_" + page, pageShown[page]);
			for (int j = 0; j < 11; j++) {
				editor.putInt(formatLocalized("field-%d-%d", page, j), pageColors[page][j]);
			}
		}
		for (int ii = 0; ii < buttonActionCodes.length; ii++) {
			editor.putInt("button_action_" + ii, buttonActionCodes[ii]);
		}

		editor.commit();
	}

	/**
	 * Shows one decimal and no unit; -9999.0 shows "---".
	 */
	final void setPressureDecimal(DataView widget, double value) {
		widget.setUnit(null);
		widget.setCentered(true);
		if (value != -9999.0) {
			widget.setValue(formatLocalized("%.1f", value));
		}
		else {
			widget.setValue("---");
		}
	}

	/**
	 * Paints a page's fields in its colours. widgetNum -1 repaints every field; any other value
	 * repaints only the field at that flat index.
	 */
	@Override
	public final void setPageColors(int pageNum, int widgetNum) {

		int[] clr = activeColors[pageNum];
		int sum = Color.red(clr[1]) + Color.green(clr[1]) + Color.blue(clr[1]);
		int clr1 = 0xFFFFFFFF;
		int clr2 = 0xFFC8C8C8;
		// A light bottom colour (sum above 400) gets dark text, 0xFF323232, with 0xFF505050 for
		// frame and unit. Otherwise text is white and frame and unit light grey.
		if (sum > 400) {
			clr1 = 0xFF323232;
			clr2 = 0xFF505050;
		}

		// Pages 4 to 8 also paint their header field; page 4 has two, left and right.
		if (pageNum >= 4 && pageNum <= 8) {
			LinearLayout layout = (LinearLayout)pageViews[pageNum];
			LinearLayout fieldView1 = null;
			LinearLayout fieldView2 = null;
			if (pageNum != 4) {
				fieldView1 = (LinearLayout)layout.findViewById(R.id.top_field);
			}
			else {
				fieldView1 = (LinearLayout)layout.findViewById(R.id.top_left_field);
				fieldView2 = (LinearLayout)layout.findViewById(R.id.top_right_field);
			}
			GradientDrawable drawable = buildGradient(clr, dataFieldBorder);
			if (fieldView1 != null) {
				fieldView1.setBackground(drawable);
			}
			if (fieldView2 != null) {
				fieldView2.setBackground(drawable);
			}
		}

		final LinearLayout givenLayout = pageLayouts[pageNum];
		if (givenLayout == null) {
			return;
		}
		DataView widget;

		int index = 0;
		for (int ii = 0; ii < givenLayout.getChildCount(); ii++) {
			final ViewGroup lineLayout = (ViewGroup) givenLayout.getChildAt(ii);
			int widgetCount = lineLayout.getChildCount();
			for (int jj = 0; jj < widgetCount; jj++) {
				// Skipped widgets still advance index, so it stays in step with pageWidgetViews. A
				// widget whose listener has menuShown set keeps its current look.
				if ((widgetNum != -1) && (index != widgetNum)) {
					index++;
					continue;
				}
				if (pageWidgetViews[pageNum][index].menuShown) {
					index++;
					continue;
				}
				widget = ((DataView) lineLayout.getChildAt(jj));
				GradientDrawable drawable = buildGradient(clr, dataFieldBorder);
				widget.setBackground(drawable);
				widget.setFrameColor(clr2);
				widget.setValueColor(clr1);
				widget.setUnitColor(clr2);
				index++;
			}
		}
	}

	/**
	 * Shows heart rate in bpm, rounded like setRpmField; "%3d " pads 72 to " 72 ". A value of 0 or
	 * below shows "---".
	 */
	final void setTimeField(DataView widget, double value) {
		widget.setCentered(true);
		if (value > 0) {
			widget.setUnit("bpm");
			widget.setValue(formatLocalized("%3d ", (int)(value + 0.49f)));
		}
		else {
			widget.setValue("---");
		}
	}

	/**
	 * Sets rotationMode, and for modes 0 to 2 sets the icon and sensor use. Mode 0 resets the map
	 * to north with the angle at 0. Mode 1 fixes it at rotationAngle. Both unregister the sensor.
	 * Mode 2 lets exportWriter rotate the map and registers the listener with a 10000 µs sampling
	 * period.
	 */
	@Override
	public final void vibrate(int mode) {
		rotationMode = mode;
		if (mode == 1) {
			exportWriter.setRotateMap(false);
			mapView.setRotation((float) rotationAngle);
			mapView.animateRotation((float) rotationAngle);
			Drawable instance = getDrawable(R.drawable.compass_black);
			compassButton.setImageDrawable(instance);
			if (powerSensor != null) {
				sensorManager.unregisterListener(sensorListener, powerSensor);
			}
		}
		if (mode == 2) {
			exportWriter.setRotateMap(true);
			Drawable instance = getDrawable(R.drawable.compass_red);
			compassButton.setImageDrawable(instance);
			if (powerSensor != null) {
				sensorManager.registerListener(sensorListener, powerSensor, 10000);
			}
		}
		if (mode == 0) {
			exportWriter.setRotateMap(false);
			rotationAngle = 0;
			mapView.setRotation(0.0f);
			mapView.animateRotation(0.0f);
			Drawable instance = getDrawable(R.drawable.gravity);
			compassButton.setImageDrawable(instance);
			if (powerSensor != null) {
				sensorManager.unregisterListener(sensorListener, powerSensor);
			}
		}
		mapView.postInvalidate();
		exportWriter.invalidate();
	}

	final void setPowerField(DataView widget, double value) {
		widget.setCentered(true);
		if (value > 0) {
			widget.setUnit("Watt");
			widget.setValue(formatLocalized("%d", (int)(value + 0.49f)));
		}
		else {
			widget.setValue("---");
		}
	}

	/**
	 * Switches the statistics view on or off and ignores repeat calls with the same value.
	 */
	@Override
	public final void setBacklight(boolean mode) {

		if (statsVisible == mode) {
			return;
		}

		statsVisible = mode;

		// Switching on makes sure page 3 is in the pager. It then steps forward to the first
		// position whose slot maps to page 3, locks swiping through updateGpsStatus, hides the
		// buttons and zooms to the track.
		if (mode) {
			if (!pageShown[3]) {
				pageShown[3] = true;
				addPageListener();
				startLocationUpdates();
			}

			int pageNum = pagerLocked.getCurrentItem();
			while (pageIndexForSlot(pageNum) != 3) {
				pageNum++;
			}

			pagerLocked.setCurrentItem(pageNum, false);
			updateGpsStatus();
			lapButton.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);

			exportWriter.setTrackingMode(true);
			exportWriter.zoomToTrack();
		}
		else {
			// Switching off undoes this; saveSettings repositions the pager and unlocks swiping
			// through pauseTracking.
			exportWriter.setTrackingMode(false);
			mapView.setRotation(0);
			mapView.postInvalidate();
			lapButton.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);

			saveSettings();
		}
	}

	/**
	 * Shows "---" when heartrateSensor is null or the value is 0. refreshPage passes leftField as
	 * the last argument, so a field alone in its row shows three decimals with no unit, and a
	 * shared row shows whole hPa.
	 */
	final void setAltitudeField(DataView widget, double value, boolean password) {
		if ((heartrateSensor == null) || (value == 0.0)) {
			widget.setCentered(true);
			widget.setValue("---");
		}
		else {
			if (password) {
				widget.setUnit(null);
				widget.setCentered(true);
				widget.setValue(formatLocalized("%.3f", value));
			}
			else {
				widget.setUnit("hPa");
				String text5 = formatLocalized("%.0f", value);
				widget.setValue(text5);
				widget.setValue(formatLocalized("%.0f", value));
			}
		}
	}

	/**
	 * Enters reset mode for the current page: swiping is disabled and resetHint shown. The repaint
	 * and refresh then let resumeTracking show the "-", confirm and "+" labels.
	 */
	@Override
	public final void updateBattery() {

		if (resetMode) {
			return;
		}

		pagerLocked.setEnabled(false);

		showMessage(resetHint);

		resetMode = true;
		setPageColors(currentPage, -1);
		startLocationUpdates();
	}

	/**
	 * Rebuilds the status bar: sensor icons, text size, pager overlay, progress bar, background
	 * and text. With plainBackground set, it only greys the background.
	 */
	public final void updateStatusIcons() {

		if (plainBackground) {
			rootView.setBackgroundColor(Color.LTGRAY);
			return;
		}

		String data = "";
		String time = "";

		Date date = new GregorianCalendar().getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		data = dateFormat.format(date);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		time = timeFormat.format(date);

		// Each icon shows only for a connected sensor, and its alpha reflects the link state. The
		// ANT checks run after the Bluetooth ones, so their alpha wins when both apply.
		gpsIcon.setVisibility(View.GONE);
		heartIcon.setVisibility(View.GONE);
		powerIcon.setVisibility(View.GONE);
		cadenceIcon.setVisibility(View.GONE);
		if (!gpsLabel.equals("")) {
			gpsIcon.setVisibility(View.VISIBLE);
			if (gpsLevel == 0) {
				gpsIcon.setAlpha(0.2f);
			}
			if (gpsLevel == 1) {
				gpsIcon.setAlpha(0.5f);
			}
			if (gpsLevel == 2) {
				gpsIcon.setAlpha(0.8f);
			}
		}
		if (antAvailable && !gpsText.equals("")) {
			gpsIcon.setVisibility(View.VISIBLE);
			if (gpsState.equals("TRACKING")) {
				gpsIcon.setAlpha(0.9f);
			}
			else if (gpsState.equals("SEARCHING")) {
				gpsIcon.setAlpha(0.5f);
			}
			else {
				gpsIcon.setAlpha(0.2f);
			}
		}
		if (!btHrateConnectName.equals("")) {
			heartIcon.setVisibility(View.VISIBLE);
			if (hrState == 0) {
				heartIcon.setAlpha(0.3f);
			}
			if (hrState == 1) {
				heartIcon.setAlpha(0.6f);
			}
			if (hrState == 2) {
				heartIcon.setAlpha(1.0f);
			}
		}
		if (antAvailable && !antHrateConnectName.equals("")) {
			heartIcon.setVisibility(View.VISIBLE);
			if (antHrValue.equals("TRACKING")) {
				heartIcon.setAlpha(0.9f);
			}
			else if (antHrValue.equals("SEARCHING")) {
				heartIcon.setAlpha(0.6f);
			}
			else {
				heartIcon.setAlpha(0.3f);
			}
		}
		if (!btPowerConnectName.equals("")) {
			powerIcon.setVisibility(View.VISIBLE);
			if (pwrState == 0) {
				powerIcon.setAlpha(0.3f);
			}
			if (pwrState == 1) {
				powerIcon.setAlpha(0.7f);
			}
			if (pwrState == 2) {
				powerIcon.setAlpha(1.0f);
			}
		}
		if (antAvailable && !antPowerConnectName.equals("")) {
			powerIcon.setVisibility(View.VISIBLE);
			if (antPwrValue.equals("TRACKING")) {
				powerIcon.setAlpha(1.0f);
			}
			else if (antPwrValue.equals("SEARCHING")) {
				powerIcon.setAlpha(0.7f);
			}
			else {
				powerIcon.setAlpha(0.3f);
			}
		}
		if (!btCadenceConnectName.equals("")) {
			cadenceIcon.setVisibility(View.VISIBLE);
			if (cadState == 0) {
				cadenceIcon.setAlpha(0.3f);
			}
			if (cadState == 1) {
				cadenceIcon.setAlpha(0.6f);
			}
			if (cadState == 2) {
				cadenceIcon.setAlpha(0.9f);
			}
		}
		if (antAvailable && !antCadenceConnectName.equals("")) {
			cadenceIcon.setVisibility(View.VISIBLE);
			if (antCadValue.equals("TRACKING")) {
				cadenceIcon.setAlpha(1.0f);
			}
			else if (antCadValue.equals("SEARCHING")) {
				cadenceIcon.setAlpha(0.7f);
			}
			else {
				cadenceIcon.setAlpha(0.4f);
			}
		}

		int count = 0;
		if (gpsIcon.getVisibility() == View.VISIBLE) {
			count++;
		}
		if (heartIcon.getVisibility() == View.VISIBLE) {
			count++;
		}
		if (powerIcon.getVisibility() == View.VISIBLE) {
			count++;
		}
		if (cadenceIcon.getVisibility() == View.VISIBLE) {
			count++;
		}
		// Text shrinks as icons appear: with 4 icons the divisor is 2.2, so a baseTextSize of 22
		// becomes 10 sp.
		float div = count * 0.1f + 1.8f;
		float newTextSize = baseTextSize / div;
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);

		// The overlay covers the pager while swiping is disabled, except on the map page.
		if ((pagerLocked != null) && (currentPage != 3)) {
			if (pagerLocked.isEnabled()) {
				if (pagerOverlay != null) {
					pagerOverlay.setVisibility(View.INVISIBLE);
				}
			}
			else {
				if (pagerOverlay != null) {
					pagerOverlay.setVisibility(View.VISIBLE);
				}
			}
		}

		// Elapsed recording time is clamped to 0 through progressMax; both are cast to int for the
		// bar.
		if (recording && (progressMax > 0)) {
			long millis = currentTime - startTimeMillis;
			if (millis > progressMax) {
				millis = progressMax;
			}
			if (millis < 0) {
				millis = 0;
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax((int)progressMax);
			progressBar.setProgress((int)millis);
		}
		else {
			progressBar.setVisibility(View.GONE);
		}

		// Reset mode gives a grey background and "configure page" text, and returns before the
		// normal text.
		if (resetMode) {
			setSensorIcons(0xFFFFFFFF);
			statusLabel.setTextColor(0xFFFFFFFF);

			String label = configurePageLabel + ":  " + pageNames[currentPage];
			statusLabel.setText(label);

			return;
		}

		String text = "";

		int backgroundColor = 0xFFFFFFFF;
		int textColor = 0xFFFFFFFF;

		if (statsVisible) {
			textColor = 0xFFFFFFFF;
			text = "SRTM3 Tiles";
		}
		else {
			// With no track, the text is the satellite system, satellites used / total and the fix
			// accuracy: green on a fix, red without. "%2d" pads 7 of 12 to " 7 / 12".
			if (trackName.equals("")) {
				if (gpsFix) {
					text =  "" + formatLocalized("%s    %2d / %2d", gpsSystemName, satellitesUsed, satelliteCount);
					Location location = previousLocation;
					if (location != null) {
						double err = location.getAccuracy();
						text += formatLocalized("     %.0f m", err);
					}
					textColor = Color.WHITE;
					backgroundColor = Color.GREEN;
				}
				else {
					text = "" + formatLocalized("%s    %d / %d", gpsSystemName, satellitesUsed, satelliteCount);
					textColor = Color.WHITE;
					backgroundColor = Color.RED;
				}
			}
			else {
				// With a track that is not recording, the text is prefixed with startedPrefix when
				// finishedAt is set, or followed by "finished" otherwise. While recording it shows
				// "stopped" in pink, "Indoor" in yellow for sensorMode 1, or the lap count:
				// maxLaps 5 at lap 2 gives name/5    2.
				text = "" + trackName;
				if (!recording) {
					if (finishedAt != null) {
						text = startedPrefix + "  " + text;
					}
					else {
						text = text + "   finished";
					}
					textColor = Color.WHITE;
				}
				else {
					if (!trackActive) {
						text = text + "   stopped";
						textColor = Color.rgb(0xff, 0x80, 0x80);
					}
					else {
						if (sensorMode == 1) {
							text = text + "   Indoor";
							textColor = 0xFFFFFFA0;
						}
						else {
							if (maxLaps > 0) {
								text = text + formatLocalized("/%d", maxLaps);
							}
							text = text + formatLocalized("    %d", lapCount);
							if (gpsFix) {
								textColor = Color.rgb(0x80, 0xff, 0x80);
							}
							else {
								textColor = 0xFFFFFFFF;
								backgroundColor = Color.RED;
							}
						}
					}
				}
			}
		}

		setSensorIcons(backgroundColor);
		statusLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		statusLabel.setTextColor(textColor);
		statusLabel.setText(text);
	}

	/**
	 * Locks the pager: disables swiping, turns auto-follow off and posts LayoutActionTask action
	 * 2. It returns if swiping is already disabled, and pauseTracking undoes it.
	 */
	@Override
	public final void updateGpsStatus() {

		if (!pagerLocked.isEnabled()) {
			return;
		}

		pagerLocked.setEnabled(false);
		exportWriter.setAutoFollow(false);

		uiHandler.post(new LayoutActionTask(this, 2));

		showMessage("Pager locked.");
	}

	/**
	 * Repaints a page and fills in every field. Each widget's type is read from pageColors at its
	 * flat index, and its label from pageTitles plus a source suffix. The switch then formats the
	 * live value. A page with no layout yet is only repainted.
	 */
	final void refreshPage(int pageNum) {

		setPageColors(pageNum, -1);

		final LinearLayout givenLayout = pageLayouts[pageNum];
		if (givenLayout == null) {
			return;
		}

		int index = 0;
		DataView widget;

		for (int ii = 0; ii < givenLayout.getChildCount(); ii++) {
			final ViewGroup lineLayout = (ViewGroup) givenLayout.getChildAt(ii);
			int widgetCount = lineLayout.getChildCount();
			for (int jj = 0; jj < widgetCount; jj++) {
				widget = (DataView)lineLayout.getChildAt(jj);
				int fieldType = pageColors[pageNum][index];
				// a field alone in its row gets a larger display
				boolean leftField = (widgetCount == 1);
				String labelStr = pageTitles[fieldType];

				// Heart rate and power labels name the ANT sensor and add "(BT)" for Bluetooth;
				// both can appear at once.
				if (fieldType == 22) {
					if (!antHrateConnectName.equals("")) {
						labelStr += " (" + antHrateConnectName + ")";
					}
					if (!btHrateConnectName.equals("")) {
						labelStr += " (BT)";
					}
				}
				if (fieldType == 30) {
					if (!antPowerConnectName.equals("")) {
						labelStr += "  (" + antPowerConnectName + ")";
					}
					if (!btPowerConnectName.equals("")) {
						labelStr += "  (BT)";
					}
				}
				if (fieldType == 33 && !antCadenceConnectName.equals("")) {
					labelStr += "  (" + antCadenceConnectName + ")";
				}

				// Altitude labels name the source: baro needs heartrateSensor and
				// useBarometerAltitude, then srtm3 if useSrtm3Altitude is set, otherwise gps.
				if ((fieldType == 9) || (fieldType == 10)) {
					if ((heartrateSensor != null) && (useBarometerAltitude)) {
						labelStr += "  (baro)";
					}
					else if (useSrtm3Altitude) {
						labelStr += "  (srtm3)";
					}
					else {
						labelStr += "  (gps)";
					}
				}
				widget.setLabelColor(labelColor);
				if (showLabels[pageNum]) {
					widget.setLabel(labelStr);
				}
				else {
					widget.setLabel("");
				}
				// Unit, centring, compass mode, display and scale are reset before the switch, so
				// a field shows only what its own case sets.
				widget.setUnit(null);
				widget.setCentered(false);
				widget.setCompassMode(false);
				widget.resetDisplay();
				widget.setValueScale(1.0f);
				if (leftField) {
					widget.setValueScale(1.2f);
					widget.setCentered(true);
				}
				String speedUnit = "km/h";

				switch (fieldType) {

				case 0:
					widget.setValue("");
					break;

				// Distances use totalDistance for type 1. Lap distance (37) is total minus
				// lapDistance. 54, 55 and 60 show course and other distances, 27 the odometer and
				// 62 the raw distance.
				case 1:
				case 27:
				case 37:
				case 54:
				case 55:
				case 60:
				case 62: {
					double distance = odometerDistance;
					double value = totalDistance;
					if (fieldType == 37) {
						value -= lapDistance;
					}
					if (fieldType == 54) {
						value = courseDist;
					}
					if (fieldType == 55) {
						value = distanceB;
					}
					if (fieldType == 60) {
						value = distanceC;
					}
					if (fieldType != 27) {
						distance = value;
					}
					if (fieldType == 62) {
						distance = rawDistance;
					}
					if (distance == -9999.0) {
						widget.setCentered(true);
						widget.setValue("---");
						break;
					}
					int unit = distanceUnit;
					if (unit == 1) {
						distance /= 0.3048;
					}
					// Under 1000 m or ft the value is a whole number. Above that it shows km or
					// mi: 2000 m is 6561.7 ft, divided by 5279.987 gives 1.24 mi, shown as "1.24"
					// on a full row and "1.2" otherwise.
					double divisor = 1000.0;
					String text2;
					if (distance < 1000.0) {
						widget.setUnit(unit == 0 ? "m" : "ft");
						text2 = formatLocalized("%.0f", distance);
					}
					else {
						if (unit != 0) {
							divisor = 5279.987;
						}
						double km = distance / divisor;
						widget.setUnit(unit == 0 ? "km" : "mi");
						text2 = km < 10.0 && leftField ? formatLocalized("%.2f", km) : formatLocalized("%.1f", km);
					}
					if (leftField) {
						widget.setCentered(true);
					}
					widget.setValue(text2);
					break;
				}

				// Stops shorter than breakLimit count as moving time. Longer ones join pausedTime
				// and show as a "+" unit, as mm:ss under an hour. Shared rows drop the last three
				// characters.
				case 2: {
					long time = movingTime;
					long time2 = stoppedTime;
					if (time2 < breakLimit) {
						time += time2;
					}
					long total = pausedTime;
					if (time2 >= breakLimit) {
						total += time2;
					}
					String timeStr = formatHoursMinutesSeconds(time);
					String timeStr2 = total < 3600000L ? formatMinutesSeconds(total) : formatHoursMinutesSeconds(total);
					if (!leftField) {
						timeStr = timeStr.substring(0, timeStr.length() - 3);
					}
					widget.setCentered(true);
					if (total > 0) {
						widget.setUnit("+" + timeStr2);
					}
					widget.setValue(timeStr);
					break;
				}

				// Pause total, using the same breakLimit rule as type 2.
				case 3: {
					long time = pausedTime;
					long time2 = stoppedTime;
					if (time2 >= breakLimit) {
						time += time2;
					}
					widget.setCentered(true);
					if (time < 3600000L) {
						widget.setValue(formatMinutesSeconds(time));
					}
					else {
						widget.setValue(formatHoursMinutesSeconds(time));
					}
					break;
				}

				// Types 4 and 5 show the clock and date; a full row adds seconds to the clock.
				case 4: {
					Date date = new GregorianCalendar().getTime();
					widget.setCentered(true);
					if (leftField) {
						widget.setValue(new SimpleDateFormat("HH:mm:ss").format(date));
					}
					else {
						widget.setValue(new SimpleDateFormat("HH:mm").format(date));
					}
					break;
				}

				case 5: {
					Date date = new GregorianCalendar().getTime();
					String dateStr = new SimpleDateFormat("dd.MM.yyyy").format(date);
					widget.setCentered(true);
					widget.setValue(dateStr);
					break;
				}

				// Speeds are in m/s: × 3.6 gives km/h, and × 0.621371192 gives mph. 10 m/s shows
				// 36.0 km/h or 22.4 mph.
				case 6:
				case 7:
				case 8:
				case 39:
				case 61: {
					if (distanceUnit != 0) {
						speedUnit = "mph";
					}
					widget.setUnit(speedUnit);
					if (fieldType == 6) {
						double value = speed * 3.6;
						if (distanceUnit == 1) {
							value *= 0.621371192;
						}
						widget.setValue(formatLocalized("%.1f", value));
						break;
					}
					if (fieldType == 61) {
						double value = gpsSpeed * 3.6;
						if (distanceUnit == 1) {
							value *= 0.621371192;
						}
						widget.setValue(formatLocalized("%.1f", value));
						break;
					}
					if (fieldType == 7) {
						double value = averageSpeed * 3.6;
						if (distanceUnit == 1) {
							value *= 0.621371192;
						}
						widget.setValue(formatLocalized("%.1f", value));
						break;
					}
					// Lap average: metres × 3600 / milliseconds gives km/h, so 5000 m in 600000 ms
					// shows 30.0. Under one second it stays blank.
					if (fieldType == 39) {
						long time = movingTime - lapStartTime;
						if (time < 1000L) {
							widget.setValue("");
							break;
						}
						double value = (totalDistance - lapDistance) * 3600.0 / time;
						if (distanceUnit == 1) {
							value *= 0.621371192;
						}
						widget.setValue(formatLocalized("%.1f", value));
						break;
					}
					if (fieldType == 8) {
						double value = maxSpeed * 3.6;
						if (distanceUnit == 1) {
							value *= 0.621371192;
						}
						widget.setValue(formatLocalized("%.1f", value));
					}
					break;
				}

				// Types 9 to 11 pass getCurrentAltitude, getAverageSpeed and getMaxSpeed through
				// setDistanceField, so they show as whole m or ft.
				case 9:
					setDistanceField(widget, getCurrentAltitude());
					break;

				case 10:
					setDistanceField(widget, getAverageSpeed());
					break;

				case 11:
					setDistanceField(widget, getMaxSpeed());
					break;

				// Types 12 to 14 show ratios as whole percentages; 0.075 shows 8 %.
				case 12:
					widget.setUnit("%");
					widget.setValue(formatLocalized("%.0f", getCadence() * 100.0));
					break;

				case 13:
					widget.setUnit("%");
					widget.setValue(formatLocalized("%.0f", gradeA * 100.0));
					break;

				case 14:
					widget.setUnit("%");
					widget.setValue(formatLocalized("%.0f", gradeB * 100.0));
					break;

				// Latitude and longitude show six decimals on a full row and four otherwise.
				case 15: {
					widget.setCentered(true);
					Location location = previousLocation;
					if (location == null) {
						widget.setValue("---");
						break;
					}
					if (leftField) {
						widget.setValue(formatLocalized("%11.6f  ", location.getLatitude()));
					}
					else {
						widget.setValue(formatLocalized("%.4f", location.getLatitude()));
					}
					break;
				}

				case 16: {
					widget.setCentered(true);
					Location location = previousLocation;
					if (location == null) {
						widget.setValue("---");
						break;
					}
					if (leftField) {
						widget.setValue(formatLocalized("%11.6f  ", location.getLongitude()));
					}
					else {
						widget.setValue(formatLocalized("%.4f", location.getLongitude()));
					}
					break;
				}

				case 17: {
					Location location = previousLocation;
					setDistanceField(widget, location != null ? location.getAccuracy() : -9999.0);
					break;
				}

				case 18:
					setAltitudeField(widget, pressure, leftField);
					break;

				case 19:
					setAltitudeField(widget, seaLevelPressure, leftField);
					break;

				case 20: {
					String text2 = AppUtils.fromHtml(formatLocalized("%.1f&deg;", heading)).toString();
					widget.setCentered(true);
					widget.setValue(text2);
					break;
				}

				// The first compass field in a refresh claims speedView, which
				// startLocationUpdates cleared. It registers the sensor at 50000 µs and draws at
				// once; later compass fields only get the styling.
				case 21:
					widget.setLabel(labelStr);
					widget.setCompassMode(true);
					widget.setCentered(true);
					widget.setValueScale(0.75f);
					if (speedView == null) {
						speedView = widget;
						if (powerSensor != null) {
							sensorManager.registerListener(sensorListener, powerSensor, 50000);
						}
						updateCompassView();
					}
					break;

				case 22:
					setTimeField(widget, heartRate);
					break;

				case 23:
					setTimeField(widget, heartRateMin);
					break;

				case 24:
					setTimeField(widget, maxHeartRate);
					break;

				case 25:
					setTimeField(widget, averageHeartRate);
					break;

				case 26:
					widget.setUnit("%");
					widget.setValue(formatLocalized("%.0f", 0.0));
					break;

				// Climb since start is known only when both heights are known, otherwise -9999.0,
				// which shows "---".
				case 28: {
					double difH = -9999.0;
					if (startHeight != -9999.0 && getCurrentAltitude() != -9999.0) {
						difH = getCurrentAltitude() - startHeight;
					}
					setDistanceField(widget, difH);
					break;
				}

				case 29:
					if (distanceNm > 0) {
						widget.setUnit("Nm");
						widget.setValue(formatLocalized("%.1f", distanceNm));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 30:
					setPowerField(widget, power);
					break;

				case 31:
					setPowerField(widget, powerMax);
					break;

				case 32:
					setPowerField(widget, averagePower);
					break;

				case 33:
					setRpmField(widget, cadence);
					break;

				case 34:
					setRpmField(widget, maxCadence);
					break;

				case 35:
					setRpmField(widget, averageCadence);
					break;

				// Lap time adds short stops, like type 2. Types 56 and 57 both show segmentTime.
				// Shared rows keep the first 5 characters.
				case 36:
				case 56:
				case 57: {
					long time;
					if (fieldType == 36) {
						time = movingTime - lapStartTime;
						if (stoppedTime < breakLimit) {
							time += stoppedTime;
						}
					}
					else {
						time = 0L;
					}
					if (fieldType == 56) {
						time = segmentTime;
					}
					if (fieldType == 57) {
						time = segmentTime;
					}
					String timeStr = formatHoursMinutesSeconds(time);
					if (!leftField) {
						timeStr = timeStr.substring(0, 5);
					}
					widget.setCentered(true);
					widget.setValue(timeStr);
					break;
				}

				case 38:
					setDistanceField(widget, getAverageSpeed() - lapAverageSpeed);
					break;

				// Types 40 to 42 show lap averages from the sums since lap start, divided by lap
				// time. Type 41 adds stoppedTime only below breakLimit; 40 and 42 always add it.
				case 40: {
					long time = movingTime - lapStartTime + stoppedTime;
					setTimeField(widget, (sumHeartRate - lapSumHeartRate) / time);
					break;
				}

				case 41: {
					long time = movingTime - lapStartTime;
					long pause = stoppedTime;
					long total = time;
					if (pause < breakLimit) {
						total += pause;
					}
					setPowerField(widget, (sumPower - lapSumPower) / total);
					break;
				}

				case 42: {
					long time = movingTime - lapStartTime + stoppedTime;
					setRpmField(widget, (sumCadence - lapSumCadence) / time);
					break;
				}

				// Countdown driven by refreshes: once the interval has passed, it restarts from
				// now and starts ActionTask 10. The label shows whole seconds left plus one, so
				// 4500 ms shows 5. An empty statusText leaves the field blank.
				case 43: {
					if (statusText.equals("")) {
						break;
					}
					long now = System.currentTimeMillis();
					long remaining = lastTime + updateIntervalMillis - now;
					if (remaining <= 0) {
						lastTime = now;
						new ActionTask(10, this).start();
						remaining = 0;
					}
					widget.setLabel(pageTitles[43] + formatLocalized("  %2d", remaining / 1000L + 1L));
					widget.setCentered(true);
					widget.setValue(waypointValue);
					break;
				}

				// Heart rate as a share of userHrateMax: 150 of 190 shows " 79 ".
				case 44: {
					float percent = heartRate * 100.0f / userHrateMax;
					if (percent > 0) {
						widget.setUnit("%");
						widget.setValue(formatLocalized("%3.0f ", percent));
					}
					else {
						widget.setValue("---");
					}
					break;
				}

				// -100.0 means no temperature.
				case 45:
					widget.setCentered(true);
					if (temperature == -100.0f) {
						widget.setValue("---");
						break;
					}
					widget.setValue(formatLocalized("%.1f", temperature));
					break;

				case 46:
					if (hrr > 0) {
						if (leftField) {
							widget.setUnit("msec");
						}
						else {
							widget.setUnit("ms");
						}
						widget.setValue(formatLocalized("%.0f", hrr));
					}
					else {
						widget.setCentered(true);
						widget.setValue("---");
					}
					break;

				// For types 47 to 53, a negative value means unknown and shows "---".
				case 47:
					widget.setCentered(true);
					widget.setUnit(null);
					if (auxValue >= 0) {
						widget.setValue(formatLocalized("%.1f", auxValue));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 48:
				case 49: {
					widget.setCentered(true);
					widget.setUnit(null);
					if (rmssd >= 0) {
						double value = rmssd;
						if (fieldType == 49) {
							value = lnRmssd;
						}
						widget.setValue(formatLocalized("%.1f", value));
					}
					else {
						widget.setValue("---");
					}
					break;
				}

				case 50:
					widget.setCentered(true);
					widget.setUnit(null);
					if (extraValue >= 0) {
						widget.setValue(formatLocalized("%.1f", extraValue));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 51:
					widget.setCentered(true);
					widget.setUnit(null);
					if (secondaryValue >= 0) {
						widget.setValue(formatLocalized("%.1f", secondaryValue));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 52:
					widget.setCentered(true);
					widget.setUnit("");
					if (restSeconds >= 0) {
						widget.setValue(formatMinutesSeconds(restSeconds));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 53:
					widget.setCentered(true);
					widget.setUnit(null);
					if (counterValue >= 0) {
						widget.setValue(formatLocalized("%d", counterValue));
					}
					else {
						widget.setValue("---");
					}
					break;

				case 58:
					setDistanceField(widget, maxAltitude);
					break;

				case 59:
					setDistanceField(widget, minAltitude);
					break;

				// Types 63 to 72 show sensor readings and per-channel ascent to one decimal.
				case 63:
					setPressureDecimal(widget, sensorValues[0]);
					break;

				case 64:
					setPressureDecimal(widget, trackStats.getAscent(0));
					break;

				case 65:
					widget.setValue(formatLocalized("%d", pointCount));
					break;

				// Always km/h from the raw fix speed, whatever distanceUnit is.
				case 66: {
					double speed = 0.0;
					Location location = previousLocation;
					if (location != null) {
						speed = location.getSpeed();
					}
					widget.setUnit("km/h");
					widget.setValue(formatLocalized("%.1f", speed * 3.6));
					break;
				}

				// Latitude and longitude as one "lat;lon" value, with eight decimals on a full row
				// and six otherwise.
				case 67: {
					widget.setCentered(true);
					Location location = previousLocation;
					if (location == null) {
						widget.setValue("---");
						break;
					}
					if (leftField) {
						widget.setValue(formatLocalized("%12.8f;%12.8f",
								location.getLatitude(),
								previousLocation.getLongitude()));
					}
					else {
						widget.setValue(formatLocalized("%9.6f;%9.6f",
								location.getLatitude(),
								previousLocation.getLongitude()));
					}
					break;
				}

				case 68:
					setPressureDecimal(widget, sensorValues[1]);
					break;

				case 69:
					setPressureDecimal(widget, trackStats.getAscent(1));
					break;

				case 70:
					setPressureDecimal(widget, sensorValue);
					break;

				case 71:
					setPressureDecimal(widget, sensorValues[2]);
					break;

				case 72:
					setPressureDecimal(widget, trackStats.getAscent(2));
					break;

				case 73:
					widget.setValue(formatLocalized("%d", calibrationCount));
					break;

				// Wall-clock time since startTimeMillis.
				case 74: {
					long time = System.currentTimeMillis() - startTimeMillis;
					widget.setCentered(true);
					widget.setValue(formatMinutesSeconds(time));
					break;
				}
				}
				// index advances for every widget, including unknown types, so later fields keep
				// their pageColors entry.
				widget.invalidate();
				index++;
			}
		}
	}

	/**
	 * Unlocks the pager and sets its start position. With more than 2 pages it starts at pageCount
	 * × 50, so 5 pages start at 250. With 1 or 2 it starts at 0 and sets currentPage directly. The
	 * offscreen limit is (pageCount − 1) / 2: 5 pages keep 2 on each side, 4 pages keep 1.
	 */
	@Override
	public final void saveSettings() {
		pauseTracking();
		int pageCount = countVisiblePages();
		if (pageCount > 2) {
			// start far into the looping pager so it can be swiped both ways
			pagerLocked.setCurrentItem(pageCount * 50, false);
		}
		else {
			pagerLocked.setCurrentItem(0, false);
			currentPage = pageIndexForSlot(0);
			startLocationUpdates();
		}
		// a page has one view, which stands at one position only: the pager holds no page twice
		pagerLocked.setOffscreenPageLimit((pageCount - 1) / 2);
		pagerLocked.setVisibility(View.VISIBLE);
		pagerLocked.getAdapter().notifyDataSetChanged();
	}

	final void updateWindow() {
		getWindow();
	}

	final void onPagesChanged() {}
}

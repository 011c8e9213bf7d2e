/*
 * Advances the tracking state on each clock tick. It checks the display and interaction timeouts
 * and handles the first GPS fix. While the timer is stopped, it watches for movement; while the
 * timer runs, it decides whether the newest position counts as movement. Movement is the distance
 * since the last committed trackpoint, and once it passes the accuracy or spacing threshold a
 * point is written, stopped time is booked as break or moving time, chart series grow and
 * averages, maxima and statistics are updated. Apart from the uninitialized case, every call ends
 * by refreshing the views.
 */
package com.cyratia.stracks;

import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import java.text.SimpleDateFormat;

public abstract class sTracksTimer extends sTracksLayout
{
	@Override
	final void updateElapsedTime( long currentTime )
	{
		// Ticks that arrive before initialization are ignored entirely, and the stored currentTime
		// is not updated.
		if ( !initialized )  return;

		this.currentTime = currentTime;

		// If the clock reports a time before the track began, the begin time is pulled back to it,
		// so elapsed time at this tick is not negative.
		if ( ( trackActive ) && ( currentTime < trackBeginTime ) )
		{
			trackBeginTime = currentTime;
			logMessage( "timer_action: set track_begin_time = " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( currentTime ) );
		}

		// display and interaction timeouts (mobile mode only)
		if ( !loadingTrack && ( sensorMode == 0 ) )
		{
			// Both timeouts measure the time since lastInteractionTime. displayTimeout is compared
			// in milliseconds as is, while interactionTimeout is in minutes; for example, 5 gives
			// 300000 ms.
			long interactionDuration = this.currentTime - lastInteractionTime;

			if ( ( recording ) && ( displayTimeout > 0 ) )
				if ( interactionDuration > displayTimeout )
					handleTimeout( "Display Timeout" );

			if  ( ( recording || !trackName.equals( "" ) ) && ( interactionTimeout > 0 ) )  // track not finished ?
			{
				if ( interactionDuration > ( interactionTimeout * 60000 ) )
				{
					// Resetting lastInteractionTime stops the dialog from reopening on the next
					// tick.
					lastInteractionTime = this.currentTime;

					logMessage( "Interaction Timeout Dialog" );
					DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder( this, "Interaction Timeout" );
					int padding = dpToPx( 10 );
					TextView view = dialogBuilder.createTextView();
					view.setTextSize( 19f );
					view.setPadding( padding, padding, padding, padding/2 );
					view.setText( "Finish sTracks in 15 sec." );
					dialogBuilder.setCustomView( view );

					// The countdown timer is created first, handed to both the Cancel button and
					// the cancel listener, and started only after the dialog is shown.
					CountDownTimer counterTimer = new InteractionTimeoutTimer( this, view );

					dialogBuilder.setPositiveButton( "Cancel", new ConfigDialogListener( this, counterTimer, 7 ) );
					dialogBuilder.setCancelListener( new DialogCancelListener( this, counterTimer, 1 ) );
					dialogBuilder.displayDialog( false );
					counterTimer.start();
				}
			}
		}

		if ( lastLocation == null )
		{
			// If an active track has had no fix yet, all the time since its begin counts as
			// stopped time.
			if ( ( trackActive ) && ( previousLocation == null ) )
				stoppedTime = this.currentTime - trackBeginTime;

			refreshViews();
			return;
		}

		// first fix
		if ( previousLocation == null )
		{
			// The first fix becomes the anchor for the 100 m movement check, and tick timing
			// starts now with zero speed and zero distance.
			courseLocation = lastLocation;
			lastTickTime = this.currentTime;
			speed = 0;
			currentDistance = 0;

			if ( homeLocRemind && ( targetLocation == null ) && ( heartrateSensor != null ) )
			{
				DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder( this, "Home Position" );
				if ( language.equals( "Deutsch" ) )
				{
					dialogBuilder.setMessage( "Es wird empfohlen, eine\n" +
								              "Home-Position für die\n" +
								              "Barometer-Kalibrierung\n" +
								              "festzulegen." );
				}
				else
					dialogBuilder.setMessage( "It is recommended to define a home position to be used for barometer calibration." );

				CheckBox checkBox = dialogBuilder.createCheckBox();
				checkBox.setText( "  " + neverRemindLabel );
				checkBox.setChecked( !homeLocRemind );
				checkBox.setOnCheckedChangeListener( new CheckChangeListener( 2, this ) );
				dialogBuilder.setCustomView( checkBox );

				dialogBuilder.setContentPadding( 5, 5, 5, 10 );
				dialogBuilder.setPositiveButton( okLabel, new DialogButtonListener3( this, 12 ) );
				dialogBuilder.setNegativeButton( cancelLabel, new DialogButtonListener3( this, 13 ) );

				dialogBuilder.displayDialog( false );
			}
		}

		previousLocation = lastLocation;

		// Track is not recording
		if ( !trackActive )
		{
			if ( exportWriter != null )
				exportWriter.updateLocation( previousLocation, true );

			// While the timer is stopped, elapsed time is added to pausedTime only once the track
			// has written points.
			if ( pointCount > 0 )
				pausedTime += ( this.currentTime - lastTickTime );

			lastTickTime = this.currentTime;

			refreshViews();

			// check whether the position moved away from where the timer was stopped
			if ( courseLocation != null )
			{
				double distance = courseLocation.distanceTo( previousLocation );

				if ( distance > 100 ) // 100 m
				{
					// Clearing courseLocation makes the prompt or auto-start fire only once, until
					// stopRecording2 sets the anchor again.
					courseLocation = null;
					// The distance is rounded to the nearest metre; for example, 100.6 becomes
					// 101.
					int distanceInt = (int) ( distance + .5 );

					if ( trackAutoStart )
					{
						String logMsg = recordingStartsLabel + "\n" + "(dist = " + distanceInt + " m)\n";
						logEvent( -6000L, movementDetectedLabel, logMsg );
						startRecording2();
					}
					else
					{
						playSoundIndex( 2 );

						DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder( this, movementDetectedLabel );
						if ( recording )
							dialogBuilder.setMessage( resumeRecordingLabel + " ?" );
						else
							dialogBuilder.setMessage( startRecordingLabel + " ?" );

						dialogBuilder.setPositiveButton( okLabel, new DialogButtonListener3( this, 10 ) );
						dialogBuilder.setNegativeButton( cancelLabel, null );
						dialogBuilder.displayDialog( false );
					}
				}
			}
		}
		else  // track is recording
		{
			long duration = this.currentTime - lastTickTime;
			lastTickTime = this.currentTime;

			// distanceSection is the distance covered since the last committed point, because
			// totalDistance catches up with currentDistance only further down, after movement has
			// been accepted.
			double distanceSection = currentDistance - totalDistance;

			// The first recording tick writes the starting point with the track begin time and
			// seeds the charts and sums with zero-distance values.
			if ( pointCount == 0 )
			{
				pointCount++;

				recorder.writeFixOrEmpty(
							trackBeginTime,
							previousLocation,
							getCurrentAltitude(),
							speed,
							totalDistance,
							getAverageSpeed(),
							heartRate,
							(int)( power + .5f ),
							(int)( cadence + .5f ),
							(int)( temperature + .5f ) );

				if ( exportWriter != null )
					exportWriter.addPoint( previousLocation );

				for ( int i = 0; i <= 2; i ++ )
					if ( sensorValues[i] != -9999.0 )
						sensorSeries.addPointDefault( 0.0, sensorValues[i], i );

				speedSeries.addPointDefault( 0.0, 0.0, 0 );
				speedSeries.addPointDefault( 0.0, 0.0, 1 );

				sumHeartRate = heartRate;
				sumCadence = cadence;
				sumPower = power;

				lastPower = getCurrentAltitude();
			}

			double xDistance = 0;
			double xAccuracy = lastLocation.getAccuracy();
			// A position counts as movement only beyond the larger of the GPS accuracy and the
			// minimum point spacing; for example, an accuracy of 12 m and a spacing of 5 m need 12
			// m.
			double minMovement = ( xAccuracy < pointMindist ) ? pointMindist : xAccuracy;

			if ( distanceSection < minMovement )   // no movement detected
			{
				stoppedTime += duration;  // update total elapsed stopped time
				refreshViews();
				// Returning here leaves totalDistance and movingTime unchanged, so distanceSection
				// keeps growing across still ticks.
				return;
			}
			else  // movement detected, GPS valid
			{
				// A stop of at least breakLimit is booked as paused time and written as a break
				// point, while a shorter stop is added to moving time.
				if ( stoppedTime >= breakLimit ) // time period long enough
				{
					// write trkp with break duration
					recorder.writeFix(
							currentTime,
							previousLocation,
							getCurrentAltitude(),
							speed,
							totalDistance,
							getAverageSpeed(),
							heartRate,
							(int)( power + .5f ),
							(int)( cadence + .5f ),
							(int)( temperature + .5f ) );

					// show break info and draw waypoint if break duration >= 2 min.
					if ( stoppedTime >= 120000 )
					{
						xDistance = totalDistance / 1000.;
						showMessage( breakLabel + formatLocalized( ": %d sec", stoppedTime / 1000 ) );
						
						if ( exportWriter != null )
							exportWriter.addMarker( previousLocation );
						
						speedSeries.addPointDefault( xDistance, 0.0, 1 ); // vertical line
					}

					pausedTime += stoppedTime;
					stoppedTime = 0;
				}
				else  // time period too short
				{
					// update movement time
					movingTime += stoppedTime;
					stoppedTime = 0;

					// Sections longer than 1 km are logged, and are also recorded as an event when
					// no track is being loaded.
					if ( distanceSection > 1000 )
					{
						// write point info
						String pointInfo = formatLocalized( "Trackpoint %d", pointCount );
						String infoText = distanceLabel + formatLocalized( "  %.1f km", distanceSection / 1000.0 );
						logMessage( pointInfo );
						logMessage( infoText );
						
						if ( !loadingTrack )
							logEvent( -5000L, pointInfo, infoText );
					}

					// write trackpoint to file
					pointCount++;
	
					recorder.writeFixOrEmpty(
							currentTime,
							previousLocation,
							getCurrentAltitude(),
							speed,
							totalDistance,
							getAverageSpeed(),
							heartRate,
							(int)( power + .5f ),
							(int)( cadence + .5f ),
							(int)( temperature + .5f ) );

					if ( exportWriter != null )
						exportWriter.addPoint( previousLocation );

					// draw point, convert speed to km/h, draw speed
					xDistance = ( (double) totalDistance) / 1000.0;

					for ( int i = 0; i <= 2; i ++ )
						if ( sensorValues[i] != -9999.0 )
							sensorSeries.setHighlight( xDistance, sensorValues[i], i );

					// For example, 5 m/s plots as 18 km/h on series 0.
					speedSeries.addPointDefault( xDistance, ( (double) speed ) * 3.6f, 0 );

					// Below 200 m, the average series plots the current speed instead of
					// averageSpeed.
					if ( totalDistance < 200 )
					{
						speedSeries.addPointDefault( xDistance, ( (double) speed ) * 3.6f, 1 );
					}
					else
					{
						speedSeries.addPointDefault( xDistance, averageSpeed * 3.6f, 1 );
					}

					if ( heartRate > 0 )
					{
						sumHeartRate += heartRate;
						// Averages divide the running sum, which includes the first point's seed
						// values, by pointCount.
						averageHeartRate = sumHeartRate / pointCount;

						heartSeries.addPointDefault( xDistance, (double) heartRate, 0 );
						heartSeries.addPointDefault( xDistance, averageHeartRate, 1 );
					}

					if ( cadence > 0 )
					{
						sumCadence += cadence;
						averageCadence = sumCadence / pointCount;

						cadenceSeries.addPointDefault( xDistance, (double) cadence, 0 );
						cadenceSeries.addPointDefault( xDistance, averageCadence, 1 );
					}

					if ( power > 0 )
					{
						sumPower += power;
						averagePower = sumPower / pointCount;
					}
				}
			}

			// update current movement time
			movingTime += duration;
			totalDistance = currentDistance;

			// averageSpeed is in m/s, from metres and milliseconds; for example, 5000 m over
			// 1000000 ms gives 5.0. Until more than one second of moving time exists, the current
			// speed is used instead.
			averageSpeed = ( movingTime > 1000 ) ? ( ( (double) totalDistance) * 1000.0 / movingTime ) : speed;

			if ( speed > maxSpeed )
				maxSpeed = speed;

			if ( cadence > maxCadence )
				maxCadence = cadence;

			if ( heartRate > maxHeartRate )
				maxHeartRate = heartRate;

			// A heartRateMin of 0 means unset, so the first reading always replaces it.
			if ( ( heartRate < heartRateMin ) || ( heartRateMin == 0 ) )
				heartRateMin = heartRate;

			trackStats.update( 0, sensorValues[0], totalDistance, xAccuracy );
			trackStats.update( 1, sensorValues[1], totalDistance, xAccuracy );
			if ( heartrateSensor != null )
				trackStats.update( 2, sensorValues[2], totalDistance, xAccuracy );

			// Altitude extremes are tracked only after the first 30 m.
			if ( totalDistance > 30 )
			{
				if ( getCurrentAltitude() > maxAltitude )  maxAltitude = getCurrentAltitude();
				if ( getCurrentAltitude() < minAltitude )  minAltitude = getCurrentAltitude();
			}

			xDistance = ((double) totalDistance) / 1000.;
			
			for ( int i = 0; i <= 2; i ++ )
				if ( sensorValues[i] != -9999.0 )
					sensorSeries.addPointDefault( xDistance, sensorValues[i], i );
	
			refreshViews();
		}
	}
}

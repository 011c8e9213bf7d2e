/*
 * Controls the life cycle of a recorded track. beginTrack resets all counters and opens a new
 * track file, startRecording2 and stopRecording2 run and pause the timer, and recordLap saves lap
 * baselines. finishTrack closes the file, appends a summary and starts the log and track uploads.
 * loadTrack and copyFile replay stored data, and copyFile sets loadingTrack, which makes these
 * methods skip service commands and vibration. Because startRecording2 begins a track only when
 * none is recording, stopping and starting again resumes the same track.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.net.TracksClient;
import fit.GpsLogReader;
import fit.TrackReader;
import fit.TrackWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class sTracksTrack extends sTracksBasic
{
	/**
	 * finishTrack opens the track upload only for an uploadMode greater than this.
	 */
	public static final int NO_UPLOAD = 0;

	public final void loadTrack( File trackFile, boolean visual )
	{
		logMessage( "course_load_trk: file = " + trackFile.getPath() );

		TrackReader parser = new CourseLoadCallback( this, trackFile );

		// Only series 3 is cleared, so the other sensor series keep their data while the course is
		// loaded.
		sensorSeries.clearSeries( 3 );

		exportWriter.pauseFollowing();
		exportWriter.clearPending();
		exportWriter.resetBounds();

		mapView.setRotation( 0 );

		// When visual is set and page 3 is shown, TrackTask 2 is posted to uiHandler before
		// parsing, and TrackTask 3 plus ActionTask 11 follow afterwards; parseAll itself runs on
		// the calling thread.
		if ( visual && pageShown[3] )
		{
			uiHandler.post( new TrackTask( this, 2 ) );
		}
		
		parser.parseAll();
		loadedTemperature = parser.getLastTemperature();
		loadedAscent = parser.getLastAscent();
		loadedMovingTime = parser.getMovingTime();
		savedTemperature = loadedTemperature;
		savedAscent = loadedAscent;
		
		if ( visual && pageShown[3] )
		{
			uiHandler.post( new TrackTask( this, 3 ) );
			new ActionTask( 11, this ).start();
		}
	}

	public final void recordLap( int autoLap )
	{
		// The lap baseline is the current moving time, distance, average speed and sensor sums.
		lapCount++;
		
		if ( !loadingTrack )
			sendServiceCommand( "lap", null, null );
		
		recorder.writeLapMarker();
			
		lapStartTime = movingTime;
		lapDistance = totalDistance;
		lapAverageSpeed = getAverageSpeed();
		getMaxSpeed();
		
		lapSumHeartRate = sumHeartRate;
		lapSumCadence = sumCadence;
		lapSumPower = sumPower;
		
		long reportTime = 60000 * lapAutoTime;
		int reportDistance = 1000 * lapAutoDist;
		
		// Auto laps round the baseline down to a whole interval. With lapAutoTime 5 and movingTime
		// 1750000 ms, the start becomes 1500000 ms; with lapAutoDist 1 and 3400 m, the lap
		// distance becomes 3000 m.
		if ( autoLap == 1 )
		{
			lapStartTime = ( (int) ( movingTime / reportTime ) ) * reportTime;
		}

		if ( autoLap == 2 )
		{
			lapDistance = ( (int) ( totalDistance/reportDistance ) ) * reportDistance;
		}
	}
	
	
	public final void beginTrack( String existingName, boolean fixedPath )
	{	
		logMessage( "track_begin" );

		// When resuming, series 3 is kept, and the x axis stops autoscaling if the series has
		// points; otherwise all sensor series are cleared.
		if ( resumeTrack != null )
		{
			if ( sensorSeries.getPointCount( 3 ) > 0 )
			{
				sensorSeries.disableAutoScaleX();
				sensorSeries.enableLabelReset();
			}

			sensorSeries.clearSeries( 0 );
			sensorSeries.clearSeries( 1 );
			sensorSeries.clearSeries( 2 );
		}
		else
			sensorSeries.clearAllSeries();

		speedSeries.clearAllSeries();
		heartSeries.clearAllSeries();

		Date date = new GregorianCalendar().getTime();
		trackBeginTime = date.getTime();

		if ( existingName == null )
		{
			// The generated base name is the date and time including seconds, 19 characters in
			// all; trackName cuts it to 16, which drops the seconds.
			trackBaseName = new SimpleDateFormat( "yyyy-MM-dd" ).format( date ) + "-" + new SimpleDateFormat( "HH-mm-ss" ).format( date );
		}
		else
		{
			logMessage( "" );
			logMessage( "loading: name = " + existingName );
			trackBaseName = existingName;
		}

		logMessage( "track_begin_time = " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( trackBeginTime ) );

		trackName = trackBaseName;

		if ( trackName.length() > 16 )
			trackName = trackName.substring( 0, 16 );

		if ( !loadingTrack )
			sendServiceCommand( "begin", trackBaseName, null );

		logMessage( "track_name = " + trackName );
		logMessage( "point_mindist = " + pointMindist );

		previousLocation = null;

		lapCount = 0;
		lapStartTime = 0;
		lapDistance = 0;
		lapAverageSpeed = 0;
		lapSumHeartRate = 0;
		lapSumCadence = 0;
		lapSumPower = 0;
		
		trackStats.reset();
		
		maxAltitude = 0;
		minAltitude = 0;

		movingTime = 0;
		currentTime = 0;
		lastTickTime = 0;
		pausedTime = 0;
		stoppedTime = 0;

		pointCount = 0;
		totalDistance = 0;
		maxSpeed = 0;
		averageSpeed = 0;
		heartRateMin = 0;
		maxHeartRate = 0;
		sumHeartRate = 0;
		averageHeartRate = 0;
		maxCadence = 0;
		sumCadence = 0;
		averageCadence = 0;
		sumPower = 0;
		averagePower = 0;

		recording = true;

		exportWriter.clearTrack();
		updateTrackingState();

		File trackFile = null;
		// A new track first tries the shortened name and falls back to the full base name with
		// seconds if that file already exists. An existing name without fixedPath leaves trackFile
		// null.
		if ( ( existingName == null ) || fixedPath )
			trackFile = new File( trackFolder, trackName + ".trk" );
		if ( ( existingName == null ) && trackFile.exists() )
			trackFile = new File( trackFolder, trackBaseName + ".trk" );

		recorder = new TrackWriter( trackFile );
		recorder.writeHeader( trackName, deviceInfo, null );

		calibrationCount = 0;

		if ( !loadingTrack )
		{
			vibrate( 1 );
			mapView.setZoom( 17 );
		}
	}


	public final void finishTrack( int uploadMode, String trackDescription, String trackType )
	{
		// Nothing happens unless a track is recording, so a second call returns at once.
		if ( !recording )  return;

		sensorMode = 0;

		sendServiceCommand( "gps", "enable", null );
		// The timer is stopped before the recorder closes, because stopping may still write a
		// break point.
		stopRecording2();
		recorder.close();
		
		uiHandler.post( new TrackTask( this, 1 ) );

		courseLocation = null;
		if ( !loadingTrack )
			sendServiceCommand( "finish", null, null );

		Date date = new GregorianCalendar().getTime();
		trackEndTime = date.getTime();

		recording = false;
		updateTrackingState();
		
		refreshViews();

		File inputFile = recorder.getFile();
		// Without a recorder file, the summary, file cleanup, uploads and final vibration are all
		// skipped.
		if ( inputFile == null ) return;

		logMessage( "addInfoLine: " + inputFile.getPath() );

		TrackReader sb = new TrackReader( inputFile );

		String sensorInfo =  formatLocalized( "Calibrations: %d ", calibrationCount );
		double avSpeed = getAverageSpeed();
		
		sb.writeSummary(
				trackDescription,
				trackType,
				(int)( trackBeginTime / 1000 ),
				(int)( trackEndTime / 1000 ),
				(int)( movingTime / 1000 ),
				(int)( pausedTime / 1000 ),
				recorder.getCount(),
				lapCount,
				totalDistance,
				avSpeed,
				maxSpeed,
				(int)( averageHeartRate + .5 ),
				maxHeartRate,
				(int)( averagePower + .5 ),
				powerMax,
				(int)( averageCadence + .5 ),
				(int) maxCadence,
				(int) tempMin,
				(int) tempMax,
				sensorInfo
				);

		if ( currentTrackFile.exists() )  currentTrackFile.delete();

		if ( !loadingTrack )
		{
			String logName = trackName + ".log";
			// Logs are uploaded in a separate task, and only when the user name is not empty.
			if ( !userName.equals( "" ) )
			{
				File[] fileList = { new File( logDir, "service_log.txt" ), new File( logDir, "logfile.txt" ), new File( logDir, "tracklist_log.txt" ) };
				
				TracksClient client = new ClientLogBridge( this, this, appVersion, 1 );
				client.setHost( serverHost );
				client.setPort( 9667 );
				client.setTimeout( requestTimeout );

				client.setUser( userName );
				client.setPassword( "no_check" );

				new LogUploadTask( this, client, fileList, logName ).start();
			}
		}

		if ( uploadMode > NO_UPLOAD )
			openTrackUpload( uploadMode, inputFile );

		if ( !loadingTrack )
			vibrate( 0 );
	} 
	
	
	public final void startRecording2()
	{
		uiHandler.post( new TrackTask( this, 0 ) );
		if ( trackActive ) return;
		
		// A new track begins only when none is recording, so after stopRecording2 the same track
		// continues.
		if ( !recording )
			beginTrack( null, false );  // not from resume

		if ( !loadingTrack )
		{
			if ( sensorMode == 0 )
				sendServiceCommand( "start", null, null );
			else
			{
				// Indoor speed is converted from km/h to m/s; for example, 18 km/h is sent as
				// 5.00.
				float metersPerSecond = (float) ( indoorSpeed / 3.6f );
				String speedString = formatLocalized( "%.2f", metersPerSecond );
				sendServiceCommand( "start", "indoor", speedString );
			}
		}
		
		trackActive = true;
		updateTrackingState();
		refreshViews();
		
		if ( !loadingTrack )
		{
			// In GPS mode without a fix, the start is only announced as waiting for GPS.
			if ( ( sensorMode != 0 ) || ( lastLocation != null ) )
			{
				playSoundIndex( 5 );
				showMessage( " Timer Start " );
			}
			else
			{
				logEvent( -3000L, waitGpsLabel, recordingStartsWhenGpsLabel );
			}
		}
	}
	
	
	public final void stopRecording2()
	{
		if ( !trackActive ) return;
		
		logMessage( "track_stop" );

		if ( !loadingTrack )  sendServiceCommand( "stop", null, null );
		logMessage( "current_break: " + formatHoursMinutesSeconds( stoppedTime ) );

		// write a point for the break only if it lasted long enough
		if ( ( previousLocation != null ) && ( stoppedTime >= breakLimit ) )
		{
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

			pausedTime += stoppedTime;
			stoppedTime = 0;
		}

		// courseLocation anchors the 100 m movement check that runs while the timer is stopped,
		// and lastTickTime starts paused-time accounting from this moment.
		courseLocation = previousLocation;
		lastTickTime = currentTime;
		trackActive = false;
		updateTrackingState();

		playSoundIndex( 6 );
		showMessage( " Timer Stop " );
		
		refreshViews();
	}
	

	@Override
	public final void copyFile( File sourceFile, File targetFile, boolean resume )
	{
		logMessage( "" );
		logMessage( "track_load_gps" );
		logMessage( "gps_file : " + sourceFile.getPath() );
		logMessage( "resume = " + resume );

		// Shows a progress dialog, then hands the parser, the progress views and the dialog to
		// DialogTask, which is started last.
		DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder( this );
		View dialogView = dialogBuilder.inflateCustomView( R.layout.loading_gps_file );
		
		TextView trackNameField = (TextView) dialogView.findViewById( R.id.iconNameField );
		ProgressBar progressBar = (ProgressBar) dialogView.findViewById( R.id.progress_bar );
		TextView elapsedTimeField = (TextView) dialogView.findViewById( R.id.iconPageField );

		if ( resume )
			dialogBuilder.setTitle( resumeTrackLabel );
		else
			dialogBuilder.setTitle( loadTrackLabel );

		dialogBuilder.displayDialog( false );
		
		GpsLogReader parser = new TrackRecordingCallback( this, sourceFile, progressBar, elapsedTimeField );
		// loadingTrack is set before the task starts; while it is true, the track methods here
		// skip service commands and vibration.
		loadingTrack = true;
		
		trackNameField.setText( parser.readName() );
		elapsedTimeField.setText( "00:00" + " h" );

		new DialogTask( this, resume, targetFile, parser, progressBar, elapsedTimeField, dialogBuilder ).start();
	}
}

/*
 * Runs one background job chosen by taskId against target, which is cast to DataService for ids 0
 * to 5 and to GpsPlayer for any other id, so the caller must pair the id with the matching object
 * or the cast throws ClassCastException. Interrupted sleeps are swallowed and the job carries on.
 */
package com.cyratia.service;

import task.BackgroundTask;

final class ServiceTask extends BackgroundTask
{
  public final int  taskId;
  final Object      target;

  public ServiceTask ( int taskId, Object target )
  {
    this.taskId = taskId;
    this.target = target;
  }

  @Override
  public void execute()
  {
    switch( taskId )
    {
      case 0:
        ( (DataService)target ).readWaypoints();
        break;

      case 1:
        // After a one-second pause, connects each Bluetooth client whose stored address is
        // non-empty; an empty address leaves that client unconnected.
        try{ Thread.sleep( 1000 ); }catch( InterruptedException e ){ ; }

        ( (DataService)target ).logTimestamped( "Connect BT devices." );

        if( ! ((DataService)target).btHrateAddress.equals( "" ) )
        {
          ((DataService)target).btHrateDevice.connect( ((DataService)target).btHrateAddress );
        }

        if( ! ((DataService)target).btPowerAddress.equals( "" ) )
        {
          ((DataService)target).btPowerDevice.connect(  ((DataService)target).btPowerAddress );
        }

        if( ! ((DataService)target).btCadenceAddress.equals( "" ) )
        {
          ((DataService)target).btCadenceDevice.connect(  ((DataService)target).btCadenceAddress );
        }

        if( ! ((DataService)target).btTempAddress.equals( "" ) )
        {
          ((DataService)target).btTempDevice.connect(  ((DataService)target).btTempAddress );
        }

        if( ! ((DataService)target).btFitnessAddress.equals( "" ) )
        {
          ((DataService)target).btFitnessDevice.connect(  ((DataService)target).btFitnessAddress );
        }

        break;

      case 2:
        ( (DataService)target ).playSoundUri( null );
        break;

      case 3:
        // Waits two seconds, then announces GPS, Wi-Fi and mobile availability as three device
        // messages.
        try{ Thread.sleep( 2000 ); }catch( InterruptedException e ){ ; }
        ( (DataService)target ).sendDeviceMessage( "gps", "", ( ( (DataService)target ).gpsAvailable ? "available" : "unavailable" ), "start" );
        ( (DataService)target ).sendDeviceMessage( "network", "", ( ( (DataService)target ).wifiAvailable ? "available" : "unavailable" ), "wifi" );
        ( (DataService)target ).sendDeviceMessage( "network", "", ( ( (DataService)target ).mobileAvailable ? "available" : "unavailable" ), "mobile" );
        break;

      case 4:
        // Kills the app's own process half a second after this runs.
        try{ Thread.sleep( 500 ); }catch( InterruptedException e ){ ; }
        android.os.Process.killProcess( android.os.Process.myPid() );
        break;

      // Posts a DelayedServiceStart to the service's handler so it runs on the handler's thread
      // rather than this background one.
      case 5:
        ((DataService)target).handler.post( new DelayedServiceStart( this ) );
        break;

      default:
        // Parses the player's whole playback file inside this background task.
        new GpsPlaybackListener( ( (GpsPlayer)target ), ( (GpsPlayer)target ).playFile ).parseAll();
        break;
    }
  }
}

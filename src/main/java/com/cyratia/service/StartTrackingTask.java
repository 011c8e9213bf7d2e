/*
 * Starts recording a named track through the provider's service by sending connect, begin with the
 * track name, and start in that order, pausing half a second after each, then broadcasts that
 * tracking started. Interrupted pauses are ignored and the sequence continues.
 */
package com.cyratia.service;

import task.BackgroundTask;

final class StartTrackingTask extends BackgroundTask
{
  final ProviderService.ServiceConnection   connection;
  final String                              trackName;

  StartTrackingTask ( ProviderService.ServiceConnection connection, String trackName )
  {
    this.connection = connection;
    this.trackName = trackName;
  }

  @Override
  public void execute()
  {
    connection.service.startDataService( "connect", null );

    try{ Thread.sleep( 500 ); }catch( InterruptedException e ){ ; }

    connection.service.startDataService( "begin", trackName );

    try{ Thread.sleep( 500 ); }catch( InterruptedException e ){ ; }

    connection.service.startDataService( "start", null );

    try{ Thread.sleep( 500 ); }catch( InterruptedException e ){ ; }

    connection.service.sendStatusBroadcast( "sTracks_Provider_Track_Cmd", "start" );
  }
}

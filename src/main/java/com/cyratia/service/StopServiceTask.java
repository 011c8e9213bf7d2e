/*
 * Stops the provider's service from a background task after a half-second pause; an interruption
 * cuts the pause short but the service is still stopped.
 */
package com.cyratia.service;

import task.BackgroundTask;

final class StopServiceTask extends BackgroundTask
{
  final ProviderService.ServiceConnection connection;

  StopServiceTask ( ProviderService.ServiceConnection connection )
  {
    this.connection = connection;
  }

  @Override
  public void execute()
  {
    try{ Thread.sleep( 500 ); }catch( InterruptedException e ){ ; }
    connection.service.stopSelf();
  }
}

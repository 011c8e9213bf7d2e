/*
 * Sends a string's bytes, in the platform default charset, under the current user name over the
 * provider's connection; an IOException is logged, not rethrown.
 */
package com.cyratia.service;

import java.io.IOException;

final class StringWriteTask implements Runnable
{
  final ProviderService service;
  final String          data;

  StringWriteTask( ProviderService service, String data )
  {
    this.service = service;
    this.data = data;
  }

  @Override
  public void run()
  {
    try
    {
      service.connection.send( service.getUserName(), data.getBytes() );
    }
    catch (IOException e)
    {
      service.log( e.toString() );
    }
  }
}

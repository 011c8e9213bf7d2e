/*
 * An SRTM3 elevation source whose log output goes into the DataService log, passing null as the
 * parent's second argument; log calls are serialized on this instance.
 */
package com.cyratia.service;

import java.io.File;

import app.geo.Srtm3ElevationSource;

final class LogFileWriter extends Srtm3ElevationSource
{
  final DataService service;

  LogFileWriter ( DataService service, File heightSourcePath, String charset )
  {
    super( heightSourcePath, null, charset );
    this.service = service;
  }

  @Override
  public void log( String message )
  {
    synchronized( this )
    {
      service.logMessage( message );
    }
  }
}

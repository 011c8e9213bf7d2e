/*
 * Accepts files whose name ends in .wpt, matching case-sensitively and without checking that the
 * entry is a regular file.
 */
package com.cyratia.service;

import java.io.File;
import java.io.FileFilter;

final class WptFileFilter implements FileFilter
{
  @Override
  public boolean accept( File pathname )
  {
    String pathString = pathname.getName();

    return( pathString.endsWith( ".wpt" ) );
  }
}

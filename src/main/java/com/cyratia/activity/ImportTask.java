/*
 * Imports an external track file into tmpFolder/fit_import.trk, treating it as FIT in mode 0 and
 * as GPX in any other mode. Each branch sets up progressBar, converts the points through a reader
 * that writes the track file, and saves the resulting state. It then waits half a second,
 * dismisses dialog and posts a UiActionTask with the track file to uiHandler, mode 1 for FIT and 2
 * for GPX. Both modes write the same file name, so each import replaces the previous temporary
 * track.
 */
package com.cyratia.activity;

import android.os.Build;
import android.widget.ProgressBar;

import app.dialog.DialogFragmentBuilder;
import fit.FitFileReader;
import fit.TrackReader;
import fit.TrackWriter;
import task.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class ImportTask extends BackgroundTask
{
  public final int mode;
  
  final TrackListActivity       activity;
  final File                    file;
  final ProgressBar             progressBar;
  final DialogFragmentBuilder   dialog;
  final String                  name;
  
  @Override
  public final void execute() {
    switch ( mode ) {
    case 0:
    {
      File trackFile = new File(activity.tmpFolder, "fit_import.trk");
    
      TrackListActivity activity = this.activity;
      File fitFile      = file;
      ProgressBar progressBar = this.progressBar;
    
      activity.log("import_fit");
      activity.log("fit_file = " + fitFile.getPath());
      activity.log("trk_file = " + trackFile.getPath());
      activity.log("");
            
      FileInputStream fis;
      long len = 0;
      // The whole file is read once just to count its bytes; a read error leaves len at 0, which
      // gives a progress maximum of 0.
      try {
        fis = new FileInputStream(fitFile);
        byte[] buf = new byte[1024];
        long sum = 0;
        int n;
        while ( (n = fis.read(buf)) != -1) {
          sum += n;
        }
        fis.close();
        len = sum;
      } catch (IOException e) {
      }
      // The maximum is in kilobytes and is also passed to FitTrackImporter as totalBytes:
      // 5,000,000 bytes gives 4882.
      int totalBytes = (int) (len / 1024);
      progressBar.setMax(totalBytes);
      progressBar.setProgress(0);
    
      FitFileReader reader = new FitTrackImporter(activity, fitFile.getPath(), trackFile, progressBar, totalBytes);
      reader.read();
    
      // getError() is non-null when reading failed; the error is shown and no state is saved, but
      // the dialog is still dismissed and the UI task still posted.
      String message = reader.getError();
      if ( message != null ) {
        activity.showMessage("FIT Error", message);
      } else {
        TrackReader fileState = new TrackReader(trackFile);
        fileState.saveState();
      }
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {}
      dialog.dismiss();
      activity.uiHandler.post(new UiActionTask(this, trackFile, 1));
      break;
    }
    default:
    {
      File trackFile = new File(activity.tmpFolder, "fit_import.trk");
      
      TrackListActivity activity = this.activity;
      File fitFile      = file;
      ProgressBar progressBar = this.progressBar;
      
      activity.log("import_gpx: file = " + fitFile.getName());
      
      // The summary is read first for the start time and point count, which set the header date
      // and the progress maximum before GpxImportHandler reads the file again and writes through
      // trackWriter.
      TrackFileLoader      loader  = new TrackFileLoader(activity, fitFile);
      loader.readSummary();
    
      String date = loader.readStartTime();
      int pointCount = loader.getPointCount();
      progressBar.setMax(pointCount);
      progressBar.setProgress(0);
    
      TrackWriter trackWriter = new TrackWriter(trackFile);
      String userName = Build.MODEL;
      trackWriter.writeHeader(date, userName, null);
      GpxImportHandler handler = new GpxImportHandler(activity, fitFile, progressBar, trackWriter, pointCount);
      handler.readSummary();
      // close() returns the number of points written; with none the empty track file is deleted,
      // otherwise LoggingTrackFileReader mode 0 saves its state.
      int count = trackWriter.close();
      if ( count == 0 ) {
        trackFile.delete();
      } else {
        LoggingTrackFileReader logging = new LoggingTrackFileReader(activity, trackFile, 0);
        logging.saveState();
      }
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {}
      dialog.dismiss();
      activity.uiHandler.post(new UiActionTask(this, trackFile, 2));
      break;
    }
    }
  }

  public ImportTask(TrackListActivity activity, File file, ProgressBar progressBar, DialogFragmentBuilder dialog, String name, int mode) {
    super();
    this.mode = mode;
    this.activity = activity;
    this.file = file;
    this.progressBar = progressBar;
    this.dialog = dialog;
    this.name = name;
  }

}

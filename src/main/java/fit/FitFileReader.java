/*
 * Decodes the file at path and reports it to subclasses through four abstract callbacks. These are
 * invoked by a FitRecordListener registered on the decoder.
 */
package fit;

import android.location.Location;

import java.io.FileInputStream;

abstract public class FitFileReader {

	String path, error = null;

	public FitFileReader(String name) {
		path = name;
	}
	
	public final void read() {
		final b0.z_2 decoded = new b0.z_2();
		final FitRecordListener listener = new FitRecordListener(this);
		final b0.t1 decoder = new b0.t1(decoded);
		decoder.e(listener);
		decoder.i(listener);
		decoder.c(listener);
		decoder.g(listener);
		decoder.f(listener);	
		decoder.h(listener);	
		decoder.b(listener);	
		try {
			FileInputStream input = new FileInputStream(path);
			decoder.j(input);
			input.close();
		} catch (Exception e) {
			// A failure while opening or decoding is stored as text instead of thrown; getError
			// returns null until a read fails.
			error = e.toString();
		}
	}
	
	public final String getError() {
		return error;
	}
	
	// Callbacks
	
	public abstract void onStart(String timestamp);
	public abstract void onPoint(int index, Location loc, int bpm, int power);
	public abstract void onPause();
	public abstract void onFinish();
	
}

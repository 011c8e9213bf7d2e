package app.update;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the files shipped in the app's assets folder.
 */
public class AssetReader {
	final Context context;

	public AssetReader(Context context) {
		this.context = context;
	}

	/**
	 * The text of the asset (e.g. "revision.txt"), without the surrounding
	 * blanks and line ends; "" when it can't be read.
	 */
	public String readAsset(String path) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			copy(context.getAssets().open(path), text);
		} catch (IOException e) {
			return "";
		}
		return text.toString().trim();
	}

	/**
	 * Copies the asset (e.g. "audio/cowbell.mp3") into the file.
	 */
	public void copyAsset(File file, String path) {
		try {
			copy(context.getAssets().open(path), new FileOutputStream(file));
		} catch (IOException e) {
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}

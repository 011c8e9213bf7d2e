/*
 * File filter that accepts any file, directories included, whose name ends in ".wpt", compared
 * case-sensitively.
 */
package com.cyratia.stracks;

import java.io.File;
import java.io.FileFilter;

final class WptFileFilter implements FileFilter {
	public final boolean accept(File file) {
		return file.getName().endsWith(".wpt");
	}
}

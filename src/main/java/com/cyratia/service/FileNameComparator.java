/*
 * Orders File objects alphabetically by their name alone, ignoring the directory part of each
 * path.
 */
package com.cyratia.service;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {

	@Override
	public final int compare(final Object o, final Object o1) {
		File file = (File)o;
		File file1 = (File)o1;
		return file.getName().compareTo(file1.getName());
		
	}
	
}

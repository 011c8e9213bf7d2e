/*
 * Sorts explorer entries with directories first, then by name ignoring case. For example, folder
 * "b" comes before file "A.txt", and "a.txt" comes before "B.txt". Entries that are neither file
 * nor directory fall through to the name comparison.
 */
package com.cyratia.share.activity;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    @Override public int compare(Object a, Object b) {
       File f1 =((File)a);
       File f2 =((File)b);

       if (f1 == f2) {
          return 0;  // identical
       } else if (f1.isDirectory() && f2.isFile()) {
          return -1;
       } else if (f1.isFile() && f2.isDirectory()) {
          return 1;
	 } else {
          return f1.getName().compareToIgnoreCase(f2.getName());
       }
    }
}

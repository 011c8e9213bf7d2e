/*
 * Orders list entries by a numeric order. Orders 0 and 1 compare File names ignoring case,
 * ascending and descending, and orders 2 and 3 compare Strings the same way. Order 4, the default,
 * puts directories before files and then sorts by name.
 */
package com.cyratia.activity;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator
{
    public int order;

    public FileSortComparator(int o)
    {
        order = o;
    }

    public FileSortComparator()
    {
        this(4);
    }

    public final int compareFiles(File f1, File f2)
    {
        switch(order)
        {
        case 0:
            return f1.getName().compareToIgnoreCase(f2.getName());

        case 1:
            return f2.getName().compareToIgnoreCase(f1.getName());
        }

        // Example for order 4: a folder "b" against a file "A.gpx" gives -1, so the folder comes
        // first despite its name.
        if(f1 == f2)
            return 0;
        if(f1.isDirectory() && f2.isFile())
            return -1;
        if(f1.isFile() && f2.isDirectory())
            return 1;

        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    @Override
    public final int compare(Object obj1, Object obj2)
    {
        switch(order)
        {
        case 2:
            return ((String)obj1).compareToIgnoreCase((String)obj2);
        case 3:
            return (order != 2 ? ((String)obj2).compareToIgnoreCase((String)obj1) : ((String)obj1).compareToIgnoreCase((String)obj2));
        default:
            return compareFiles((File)obj1, (File)obj2);
        }
    }
}

package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives.
 */
public final class ZipUtil
{
    /**
     * Zips the folder (with all it holds) or the single file source into
     * the archive zipFile. Entries are named from the source's own name on,
     * e.g. "tracks/2024/a.trk". Errors leave the archive incomplete.
     */
    public static void zip(File source, File zipFile)
    {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                add(out, source, source.getName());
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    static void add(ZipOutputStream out, File file, String name) throws IOException
    {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files)
                    add(out, f, name + "/" + f.getName());
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}

package com.fenvetra.ee.util.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compressed (zip) archives of files.
 */
public abstract class ACompressedFile
{
    /**
     * Writes a zip archive holding the files. Entry names are the paths of the files relative to
     * the source directory (the file name for files outside it).
     */
    public static void createArchive(File archive, File sourceDir, File[] files) throws IOException
    {
        String base = sourceDir == null ? null : sourceDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive)))
        {
            for (File file : files)
            {
                if (file == null || !file.isFile())
                {
                    continue;
                }
                String path = file.getCanonicalPath();
                String name = base != null && path.startsWith(base) ? path.substring(base.length()) : file.getName();
                zip.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
                try (InputStream in = new FileInputStream(file))
                {
                    int read;
                    while ((read = in.read(buffer)) != -1)
                    {
                        zip.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}

package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Sets file permissions given in octal form ("775"). On file systems without POSIX permissions
 * only the owner's read, write and execute flags are applied.
 */
public final class Chmod
{
    private static final PosixFilePermission[] ORDER = {
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
            PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};

    private Chmod()
    {
    }

    /**
     * @param recursive also apply to the files and directories below a directory
     * @param permissions three octal digits, e.g. "775"
     * @throws IllegalArgumentException for permissions that are not three octal digits
     */
    public static void applyPermissions(File file, boolean recursive, String permissions) throws IOException
    {
        if (permissions == null || !permissions.matches("[0-7]{3}"))
        {
            throw new IllegalArgumentException("Invalid permissions: " + permissions);
        }
        Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
        for (int digit = 0; digit < 3; digit++)
        {
            int bits = permissions.charAt(digit) - '0';
            for (int bit = 0; bit < 3; bit++)
            {
                if ((bits & (4 >> bit)) != 0)
                {
                    set.add(ORDER[digit * 3 + bit]);
                }
            }
        }
        apply(file, recursive, set);
    }

    private static void apply(File file, boolean recursive, Set<PosixFilePermission> permissions) throws IOException
    {
        try
        {
            Files.setPosixFilePermissions(file.toPath(), permissions);
        }
        catch (UnsupportedOperationException e)
        {
            file.setReadable(permissions.contains(PosixFilePermission.OWNER_READ), true);
            file.setWritable(permissions.contains(PosixFilePermission.OWNER_WRITE), true);
            file.setExecutable(permissions.contains(PosixFilePermission.OWNER_EXECUTE), true);
        }
        if (recursive && file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    apply(child, true, permissions);
                }
            }
        }
    }
}

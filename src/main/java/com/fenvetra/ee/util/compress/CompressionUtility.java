/*
 * Turns an object into a CompressedObject by Java serialization followed by GZIP, and reverses
 * both steps. It also scans a zip stream forward to a named entry.
 */
package com.fenvetra.ee.util.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CompressionUtility
{
    private CompressionUtility()
    {
    }

    /**
     * Moves the zip stream to the entry of this name.
     *
     * @return the entry (the stream then reads its content), or null when the zip has no such entry
     */
    public static ZipEntry getEntryOfName(ZipInputStream zip, String name) throws IOException
    {
        ZipEntry entry;
        // getNextEntry skips the rest of the current entry, so the search consumes the stream:
        // entries before the match cannot be read later, and on null the stream is at its end.
        while ((entry = zip.getNextEntry()) != null)
        {
            // Names must match exactly, including case and the slashes in the path.
            if (entry.getName().equals(name))
            {
                return entry;
            }
        }
        return null;
    }

    /**
     * Serializes and GZIP compresses the object.
     */
    public static CompressedObject compressObject(Object object) throws IOException
    {
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        // Closing the object stream flushes its buffer, so size() afterwards counts the whole
        // serialized form.
        try (ObjectOutputStream out = new ObjectOutputStream(serialized))
        {
            out.writeObject(object);
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // The GZIP stream must be closed before toByteArray so its trailer is written; without the
        // trailer the bytes would not decompress.
        try (GZIPOutputStream gzip = new GZIPOutputStream(compressed))
        {
            serialized.writeTo(gzip);
        }
        // Example: 500 serialized bytes compressing to 120 give an object holding the 120 bytes
        // and the length 500.
        return new CompressedObject(compressed.toByteArray(), serialized.size());
    }

    /**
     * Reverse of compressObject.
     */
    public static Object decompressObject(CompressedObject compressedObject) throws IOException
    {
        try (ObjectInputStream in = new ObjectInputStream(
                new GZIPInputStream(new ByteArrayInputStream(compressedObject.getCompressedBytes()))))
        {
            return in.readObject();
        }
        catch (ClassNotFoundException e)
        {
            // Wrapping leaves IOException as the only checked exception a caller must handle.
            throw new IOException("Unknown class in compressed object", e);
        }
    }
}

package com.fenvetra.ee.snapshot;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessAllocationGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads snapshot data uploaded by (Java) agents: the compressed bytes of a snapshot are the
 * deflated Java serialization of the uncompressed snapshot data object.
 */
public final class SnapshotConverter
{
    /**
     * Snapshot data is made of the product's own data classes and JDK types only.
     */
    private static final ObjectInputFilter SNAPSHOT_FILTER =
            ObjectInputFilter.Config.createFilter("com.fenvetra.**;java.**;!*");

    private SnapshotConverter()
    {
    }

    /**
     * @return the uncompressed snapshot, or the given data when it is null or not compressed
     */
    public static TransactionSnapshotData inflateAndReadSnapshotFromBinary(TransactionSnapshotData data)
            throws IOException, DataFormatException, ClassNotFoundException
    {
        if (data == null || !isCompressed(data))
        {
            return data;
        }
        return (TransactionSnapshotData) read(inflate(data.getCompressedData(), data.getOriginalLength()));
    }

    /**
     * @return the uncompressed call graph data, or the given data when it holds no compressed bytes
     */
    public static ProcessCallGraphData inflateAndReadProcSnapFromBinary(ProcessCallGraphData data) throws IOException
    {
        if (data == null || data.getCompressedData() == null)
        {
            return data;
        }
        return (ProcessCallGraphData) inflateAndRead(data.getCompressedData(), data.getOriginalLength());
    }

    /**
     * @return the uncompressed allocation data, or the given data when it holds no compressed bytes
     */
    public static ProcessAllocationGraphData inflateAndReadProcSnapAllocFromBinary(ProcessAllocationGraphData data)
            throws IOException
    {
        if (data == null || data.getCompressedData() == null)
        {
            return data;
        }
        return (ProcessAllocationGraphData) inflateAndRead(data.getCompressedData(), data.getOriginalLength());
    }

    /**
     * Snapshot data counts as compressed when it is flagged so, or when it holds bytes and the
     * length they inflate to (readers of stored snapshots set only these two).
     */
    static boolean isCompressed(TransactionSnapshotData data)
    {
        return data.getCompressedData() != null && (data.isCompressed() || data.getOriginalLength() > 0);
    }

    private static Object inflateAndRead(byte[] compressed, int originalLength) throws IOException
    {
        try
        {
            return read(inflate(compressed, originalLength));
        }
        catch (DataFormatException e)
        {
            throw new IOException("Invalid compressed snapshot data", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException("Unknown class in snapshot data", e);
        }
    }

    private static Object read(byte[] serialized) throws IOException, ClassNotFoundException
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(serialized)))
        {
            in.setObjectInputFilter(SNAPSHOT_FILTER);
            return in.readObject();
        }
    }

    /**
     * @return the inflated bytes of the given deflated data
     */
    static byte[] inflate(byte[] compressed, int originalLength) throws IOException, DataFormatException
    {
        Inflater inflater = new Inflater();
        try
        {
            inflater.setInput(compressed);
            byte[] result = new byte[Math.max(originalLength, 1)];
            int length = 0;
            while (!inflater.finished())
            {
                if (length == result.length)
                {
                    result = java.util.Arrays.copyOf(result, result.length * 2);
                }
                int n = inflater.inflate(result, length, result.length - length);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                {
                    throw new IOException("Truncated compressed snapshot data");
                }
                length += n;
            }
            return length == result.length ? result : java.util.Arrays.copyOf(result, length);
        }
        finally
        {
            inflater.end();
        }
    }
}

package com.fenvetra.ee.snapshot;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessAllocationGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads snapshot data uploaded by (Java) agents: the compressed bytes of a snapshot are the
 * deflated Java serialization of the uncompressed snapshot data object.
 */
public final class SnapshotConverter
{
    private SnapshotConverter()
    {
    }

    /**
     * @return the uncompressed snapshot, or the given data when it is null or not compressed
     */
    public static TransactionSnapshotData inflateAndReadSnapshotFromBinary(TransactionSnapshotData data)
            throws IOException
    {
        if (data == null || !data.isCompressed() || data.getCompressedData() == null)
        {
            return data;
        }
        return (TransactionSnapshotData) inflateAndRead(data.getCompressedData(), data.getOriginalLength());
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

    private static Object inflateAndRead(byte[] compressed, int originalLength) throws IOException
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
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(result, 0, length)))
            {
                return in.readObject();
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException("Invalid compressed snapshot data", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException("Unknown class in snapshot data", e);
        }
        finally
        {
            inflater.end();
        }
    }
}

/*
 * Immutable pair made by CompressionUtility.compressObject: the GZIP bytes and the length of the
 * serialized form before compression.
 */
package com.fenvetra.ee.util.compress;

import java.io.Serializable;

/**
 * A serialized object compressed with GZIP, with the size before compression.
 */
public class CompressedObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The array is stored and returned as given, so a caller changing it changes this object.
     */
    private final byte[] compressedBytes;
    private final int uncompressedLength;

    public CompressedObject(byte[] compressedBytes, int uncompressedLength)
    {
        this.compressedBytes = compressedBytes;
        this.uncompressedLength = uncompressedLength;
    }

    public byte[] getCompressedBytes()
    {
        return compressedBytes;
    }

    public int getUncompressedLength()
    {
        return uncompressedLength;
    }
}

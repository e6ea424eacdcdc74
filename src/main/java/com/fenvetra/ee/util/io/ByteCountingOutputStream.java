package com.fenvetra.ee.util.io;

import java.io.OutputStream;

/**
 * Output stream that discards the bytes written to it and only counts them.
 */
public class ByteCountingOutputStream extends OutputStream
{
    private long count;

    @Override
    public void write(int b)
    {
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        count += len;
    }

    public long getCount()
    {
        return count;
    }
}

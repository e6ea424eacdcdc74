package com.fenvetra.ee.controller.api.dto;

import java.util.Arrays;

public abstract class ActivityParameters extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A copy of the ids, cut or padded with zeros to newLength.
     */
    protected static long[] copyOf(long[] original, int newLength)
    {
        return Arrays.copyOf(original, newLength);
    }
}

package com.fenvetra.ee.util.uuid;

import java.util.UUID;

public final class UUIDUtils
{
    private UUIDUtils()
    {
    }

    /**
     * @return a new random (version 4) UUID in its standard text form
     */
    public static String getRandomUUID()
    {
        return UUID.randomUUID().toString();
    }
}

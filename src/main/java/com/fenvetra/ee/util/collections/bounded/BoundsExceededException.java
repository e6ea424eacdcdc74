/*
 * A checked exception carrying a reason and optional cause; only this package can construct it.
 */
package com.fenvetra.ee.util.collections.bounded;

public class BoundsExceededException extends Exception
{
    private static final long serialVersionUID = 1L;

    BoundsExceededException(String reason)
    {
        super(reason);
    }

    BoundsExceededException(String reason, Exception e)
    {
        super(reason,e);
    }

}

package com.fenvetra.ee.util.collections.bounded.safety;

import com.fenvetra.ee.util.collections.bounded.IBoundedCollection;

/**
 * Action run when a bounded collection with the CALL_ACTION_IF_BOUND_EXCEEDED policy goes above
 * its capacity.
 */
public interface ICustomAction
{
    void aboveCapacity(IBoundedCollection collection);
}

package com.fenvetra.ee.util.collections.bounded;

/**
 * When a constructor in a bounded collection is called, they can be registered with
 * this monitor
 *
 */

public interface IBoundsMonitor
{

    /**
     * This function allows a collection which implemements the IBoundedCollection interface to be registered
     * with the agents bounds enforcer. The enforcer can then choose to resize this collection
     * if desired.
     *
     * @param collection the bounds enforcer of the collection to register
     */
    void registerCollection(SharedBoundsEnforcer collection);

}

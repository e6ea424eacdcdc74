/*
 * Holds a growing collection of long ids, where add may return a replacement object.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

import java.util.Collection;

public interface TssValue
{
    void collectIds(Collection<Long> c);

    TssValue add(long id);

    int size();
}

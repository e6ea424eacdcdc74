/*
 * Orders map entries by their AtomicInteger count, highest first, ignoring the keys; equal counts
 * compare as 0, so sorting business-transaction count entries puts the busiest first.
 */
package com.fenvetra.ee.controller.beans.manage.devmode;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DevModeComparator implements Comparator<Map.Entry<Long, AtomicInteger>> {

    @Override
    public int compare(Map.Entry<Long, AtomicInteger> btRsdCountEntry1,
                       Map.Entry<Long, AtomicInteger> btRsdCountEntry2) {

        // Returning 1 when the second count is larger reverses natural order: counts 3 and 7 sort
        // as 7, then 3.
        if (btRsdCountEntry2.getValue().intValue() > btRsdCountEntry1.getValue().intValue()) {
            return 1;
        }
        if (btRsdCountEntry2.getValue().intValue() < btRsdCountEntry1.getValue().intValue()) {
            return -1;
        }

        return 0;
    }
}

/*
 * Counts occurrences per string key and exports the totals as EntryPointTypeAndCount DTOs, one for
 * each distinct key.
 */
package com.appdynamics.controller.mds.config;

import com.fenvetra.ee.controller.api.dto.transientoperations.EntryPointTypeAndCount;

import java.util.HashMap;
import java.util.Map;

public class TransientBTSummary {
    private Map<String, UpdatableLong> summary = new HashMap<>();

    /**
     * The first call for a key creates its counter at 0 and then adds 1; a null key is counted
     * like any other, since HashMap accepts it.
     */
    public void increment(String key) {
        UpdatableLong updatableInteger = summary.get(key);
        if (null == updatableInteger) {
            updatableInteger = new UpdatableLong();
            summary.put(key, updatableInteger);
        }

        updatableInteger.add(1);
    }

    public EntryPointTypeAndCount[] toDTO() {
        if (summary.isEmpty()) {
            return new EntryPointTypeAndCount[0];
        }

        EntryPointTypeAndCount[] result = new EntryPointTypeAndCount[summary.size()];

        int i = 0;
        // Order follows HashMap iteration and is unspecified; for example, increments a, a, b give
        // two entries, a with 2 and b with 1, in either order.
        for (Map.Entry<String, UpdatableLong> entry : summary.entrySet()) {
            result[i] = new EntryPointTypeAndCount(entry.getKey(), entry.getValue().getValue());
            i++;
        }

        return result;
    }

    public class UpdatableLong {
        private long value = 0;

        public void add(long val) {
            value += val;
        }

        public long getValue() {
            return value;
        }
    }
}

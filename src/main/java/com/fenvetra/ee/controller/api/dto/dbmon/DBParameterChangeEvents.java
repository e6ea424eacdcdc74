/*
 * Collects EventSummary objects into a map keyed by a long time, sorted by that time. Callers add
 * events one at a time with addDbEvent and read the whole map back through getDbEvents.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBParameterChangeEvents {
    /**
     * A TreeMap is created in the constructor, so iteration always runs from the smallest time key
     * to the largest.
     */
    private Map<Long, List<EventSummary>> dbEvents;

    public DBParameterChangeEvents() {
        dbEvents = new TreeMap<Long, List<EventSummary>>();
    }

    /**
     * Makes the list for a time the first time that time appears, then appends to it. Events at
     * the same time keep their insertion order. Duplicates and null events are stored as given, so
     * adding the same event twice at time 100 gives a list of two.
     */
    public void addDbEvent(long time, EventSummary event) {
        if (!dbEvents.containsKey(time)) {
            dbEvents.put(time, new ArrayList<EventSummary>());
        }

        dbEvents.get(time).add(event);
    }

    /**
     * Returns the live sorted map. Edits made through it, or through its lists, change this
     * object.
     */
    public Map<Long, List<EventSummary>> getDbEvents() {
        return dbEvents;
    }

}

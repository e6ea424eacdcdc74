package com.appdynamics.eventsvc.sql.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects values per event id, keeping the order in which they were appended.
 */
public class Accumulator<T> {

    private final Map<Long, List<T>> map = new HashMap<>();

    public void append(long eventId, T value) {
        map.computeIfAbsent(eventId, k -> new ArrayList<>()).add(value);
    }

    public Map<Long, List<T>> getMap() {
        return map;
    }
}

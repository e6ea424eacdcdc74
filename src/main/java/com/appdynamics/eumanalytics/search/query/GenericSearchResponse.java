/*
 * Pairs a list of DTOs with a total hit count. totalHits is stored separately from dtoList, so its
 * value need not equal the list's size.
 */
package com.appdynamics.eumanalytics.search.query;

import java.util.List;

/**
 * The records found by a search, read into DTOs.
 */
public class GenericSearchResponse<T> {

    private final List<T> dtoList;
    private final long totalHits;

    public GenericSearchResponse(List<T> dtoList, long totalHits) {
        this.dtoList = dtoList;
        this.totalHits = totalHits;
    }

    public List<T> getDtoList() {
        return dtoList;
    }

    public long getTotalHits() {
        return totalHits;
    }
}

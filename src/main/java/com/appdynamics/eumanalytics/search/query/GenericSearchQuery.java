/*
 * Collects filter elements through chained addFilterElement calls. It also holds the result size
 * and the sort order, both set through setters.
 */
package com.appdynamics.eumanalytics.search.query;

import com.appdynamics.eumanalytics.search.filter.FilterElement;
import com.appdynamics.eumanalytics.search.util.SortType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search for records: all filter elements must match. retSize caps the number of records
 * returned and sortTypeList orders them.
 */
public class GenericSearchQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in insertion order, with duplicates allowed, and returned as the live list by
     * getFilterElements.
     */
    private final List<FilterElement> filterElements = new ArrayList<>();
    /**
     * Stays 0 until setRetSize is called.
     */
    private int retSize;
    /**
     * Stays null until setSortTypeList is called. The caller's list is stored as given, without
     * copying.
     */
    private List<SortType> sortTypeList;

    public GenericSearchQuery addFilterElement(FilterElement filterElement) {
        filterElements.add(filterElement);
        return this;
    }

    public List<FilterElement> getFilterElements() {
        return filterElements;
    }

    public int getRetSize() {
        return retSize;
    }

    public void setRetSize(int retSize) {
        this.retSize = retSize;
    }

    public List<SortType> getSortTypeList() {
        return sortTypeList;
    }

    public void setSortTypeList(List<SortType> sortTypeList) {
        this.sortTypeList = sortTypeList;
    }
}

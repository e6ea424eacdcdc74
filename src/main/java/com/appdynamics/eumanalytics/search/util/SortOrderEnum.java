/*
 * Sort direction taken by SortType: ascending or descending.
 */
package com.appdynamics.eumanalytics.search.util;

public enum SortOrderEnum {
    ASC,
    DESC
}

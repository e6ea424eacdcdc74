/*
 * The two directions a query's ordering can take: ascending and descending.
 */
package com.appdynamics.analytics.framework.adql;

public enum OrderByInfo {
    ASC,
    DESC
}

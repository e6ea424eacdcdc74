/*
 * Names the two action kinds, CREATE and UPDATE, used by analytics BT code.
 */
package com.fenvetra.ee.controller.beans.analytics;

public enum AnalyticsBTActionType {
    CREATE, UPDATE;
}

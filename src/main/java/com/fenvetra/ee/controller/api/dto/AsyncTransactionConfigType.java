/*
 * Two constants; reordering them changes their ordinal values wherever ordinals are stored.
 */
package com.fenvetra.ee.controller.api.dto;

public enum AsyncTransactionConfigType
{
    CLASS_METHOD_DEMARCATION,
    LAST_THREAD_ON_TIER;
}

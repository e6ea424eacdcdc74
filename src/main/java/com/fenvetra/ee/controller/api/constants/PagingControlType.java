/*
 * Paging controls for results: simple paged results, or a virtual list view.
 */
package com.fenvetra.ee.controller.api.constants;

public enum PagingControlType
{
    SIMPLE_PAGED_RESULTS_CONTROL,
    VIRTUAL_LIST_VIEW_CONTROL
}

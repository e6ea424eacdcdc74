/*
 * Pairs an event type string with an array of SearchFilter entries as one config object. Both
 * fields stay null until set, and the array is stored without copying.
 */
package com.fenvetra.ee.controller.api.dto;

public class EventAccessFilter extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String eventType;
    private SearchFilter[] searchFilters;

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public SearchFilter[] getSearchFilters()
    {
        return searchFilters;
    }

    public void setSearchFilters(SearchFilter[] searchFilters)
    {
        this.searchFilters = searchFilters;
    }
}

/*
 * Checks that EventReactor.deepCopy into another reactor gives the target its own event filter,
 * entity filters and action wrappers, with their ids reset, while the source keeps its ids.
 */
package com.fenvetra.ee.controller.api.dto;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;

import org.testng.annotations.Test;

/**
 * Copying a reactor into another one leaves the source's filters and action wrappers as they were.
 */
public class EventReactorTest {

    @Test
    public void copyingAReactorKeepsTheIdsOfTheSourcesFiltersAndWrappers() {
        EventReactor source = new EventReactor();
        source.setEventFilter(new EventStreamItemFilter());
        source.getEventFilter().setId(5);
        source.setEntityFilters(new APolicyAffectedEntityMatchCriteria[] {new SimAffectedEntityMatchCriteria()});
        source.getEntityFilters()[0].setId(6);
        source.setActionWrappers(new ActionExecutionWrapper[] {new ActionExecutionWrapper()});
        source.getActionWrappers()[0].setId(7);
        EventReactor copy = new EventReactor();

        source.deepCopy(copy);

        // One array assertion shows all six ids at once. The source keeps 5, 6 and 7, while the
        // copy's event filter, entity filter and action wrapper all carry 0. That makes them
        // objects separate from the source's rather than shared references.
        assertEquals(new long[] {source.getEventFilter().getId(), source.getEntityFilters()[0].getId(), source.getActionWrappers()[0].getId(),
                copy.getEventFilter().getId(), copy.getEntityFilters()[0].getId(), copy.getActionWrappers()[0].getId()},
                new long[] {5, 6, 7, 0, 0, 0});
    }
}

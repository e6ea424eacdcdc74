package com.fenvetra.ee.controller.entity;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.testng.annotations.Test;

/**
 * New affected-entity criteria of a stored reactor go into its mapped collection: Hibernate fails
 * the flush when a collection with orphan delete is swapped for another.
 */
public class EventReactorEntityTest {

    @Test
    public void newCriteriaReplaceTheContentsOfTheMappedCollection() {
        EventReactorEntity reactor = new EventReactorEntity();
        Collection<APolicyAffectedMatchCriteriaEntity> mapped = reactor.getAffectedEntityMatchCriteriaEntities();
        OverallAffectedMatchCriteriaEntity criteria = new OverallAffectedMatchCriteriaEntity();

        reactor.setAffectedEntities(Collections.<APolicyAffectedMatchCriteriaEntity>singletonList(criteria));

        assertSame(reactor.getAffectedEntityMatchCriteriaEntities(), mapped);
        assertEquals(new ArrayList<APolicyAffectedMatchCriteriaEntity>(mapped),
                Collections.<APolicyAffectedMatchCriteriaEntity>singletonList(criteria));
    }
}

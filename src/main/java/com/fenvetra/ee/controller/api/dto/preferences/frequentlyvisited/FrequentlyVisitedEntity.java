/*
 * Pairs a boxed entity id with a visit count and implements the frequently-visited item contract
 * with Long ids. getClone builds a new instance holding the same id and count.
 */
package com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.io.Serializable;

/**
 * An entity the user visited, with the number of visits.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class FrequentlyVisitedEntity implements FrequentlyVisitedItem<Long>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an entity built with the no-argument constructor has a null id while its count is
     * 0.
     */
    private Long id;
    private long count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public FrequentlyVisitedEntity() {
    }

    public FrequentlyVisitedEntity(Long id, long count) {
        this.id = id;
        this.count = count;
    }

    @Override
    public FrequentlyVisitedItem getClone() {
        return new FrequentlyVisitedEntity(id, count);
    }
}

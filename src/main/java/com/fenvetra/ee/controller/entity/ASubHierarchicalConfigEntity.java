/*
 * Adds a name to a hierarchical configuration entity and copies it between entity and DTO after
 * the parent's own conversion. DTOs of the sub-hierarchical type are handled by a direct cast. Any
 * other DTO must expose a public getName and a public setName(String), found by reflection, or the
 * conversion fails with a RuntimeException.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ASubHierarchicalConfigEntity<T extends APersistentObject> extends AHierarchicalConfigEntity<T> implements INamedEntity {

    /**
     * There is no mapping annotation, so JPA persists this field as a basic attribute with its
     * default column mapping.
     */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void doFromDTO(T dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);
        if (dto instanceof ASubHierarchicalConfigObject) {
            setName(((ASubHierarchicalConfigObject) dto).getName());
        } else {
            //other DTO types: look up getName() by reflection
            try {
                // Looks up the DTO's runtime class by name; getMethod finds only public methods,
                // inherited ones included.
                Class c = Class.forName(dto.getClass().getName());
                Method getName = c.getMethod("getName");
                // A getName that returns a non-String fails the cast and is wrapped in the same
                // way as any other failure.
                setName((String) getName.invoke(dto));
            } catch (Exception e) {
                throw new RuntimeException("Unable to get name by reflection", e);
            }
        }
    }

    @Override
    public void populate(T dto) {
        super.populate(dto);
        if (dto instanceof ASubHierarchicalConfigObject) {
            ((ASubHierarchicalConfigObject) dto).setName(getName());
        } else {
            //other DTO types: look up setName() by reflection
            try {
                Class c = Class.forName(dto.getClass().getName());
                Method setName = c.getMethod("setName", String.class);
                // Passes the current name, null included, to the DTO's public setName(String).
                setName.invoke(dto, getName());
            } catch (Exception e) {
                throw new RuntimeException("Unable to set name by reflection", e);
            }

        }
    }

}

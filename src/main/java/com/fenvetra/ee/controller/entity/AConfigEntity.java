/*
 * Base for named config entities: keeps a required name, reports name changes through
 * firePropertyChange and copies id, version and name into a DTO in populate. Static helpers find
 * an entity by name in a collection and gather the names of a collection. equalsByValue adds the
 * name to the superclass's value comparison.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.StringUtils;

@MappedSuperclass
public abstract class AConfigEntity<T extends AConfigObject> extends APropertyChangeAuditingEntity<T> implements INamedEntity {

	@Column(name = "name", nullable = false)
    private String name;

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Null, empty and whitespace-only names are rejected.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("name is not specified");
        }
        // The change is fired before the field is assigned, so the old name is still available to
        // report.
        firePropertyChange("name", this.name, name);
        this.name = name;
    }

    @Override
    protected void doFromDTO(T dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        this.setName(dto.getName());
    }

    protected void populate(T configObject) {
        configObject.setId(this.getId());
        configObject.setVersion(this.getVersion());
        configObject.setName(this.getName());
    }

    /**
     * Linear scan in iteration order; the first entity with an equal name is returned, and a null
     * collection or no match gives null.
     */
    public static <E  extends AConfigEntity> E getAConfigEntityByName(Collection<E> configs, String name)
    {
        if ( configs == null ) {
            return null;
        }

        for (E config : configs) {
            if (config.getName().equals(name)) {
                return config;
            }
        }
        return null;
    }

    public static Collection<String> getNameCollection(Collection<? extends AConfigEntity> objects) {
        // The collection must not be null; names keep its iteration order.
        Collection<String> names = new ArrayList<String>(objects.size());
        for (AConfigEntity config : objects) {
            names.add(config.getName());
        }
        return names;
    }

    protected boolean checkSpecialCharactersInName() {
        return true;
    }
    
    @Override
    public boolean equalsByValue(Object obj) {
        if(obj == null){
            return false;
        }
        if (!(obj instanceof AConfigEntity)) {
            return false;
        }
        AConfigEntity config = (AConfigEntity)obj;
        // Objects.equals counts two null names as equal.
        return super.equalsByValue(config) &&
                Objects.equals(name, config.name);
    }
}

/*
 * Persists a string value attached to a property binding. It can only be converted to a DTO:
 * doFromDTO always throws UnsupportedOperationException, so instances are filled through the
 * public setters. doToDTO embeds the binding's own DTO next to the value.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.PropertyBindingValue;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "property_binding_value")
public class PropertyBindingValueEntity extends AEntity<PropertyBindingValue>
{
    /**
     * Ids come from the row named property_binding_value in the sequence table, one value per
     * insert.
     */
    @TableGenerator(name = "property_binding_value", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "property_binding_value", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "property_binding_value")
    private Long id;

    /**
     * Lazy and required by the join column; doToDTO loads it by calling toDTO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "property_binding_id", nullable = false)
    private PropertyBindingEntity propertyBinding;

    private String value;

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public PropertyBindingEntity getPropertyBinding()
    {
        return propertyBinding;
    }

    public void setPropertyBinding(PropertyBindingEntity propertyBinding)
    {
        this.propertyBinding = propertyBinding;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFromDTO(PropertyBindingValue dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // Every conversion from a DTO ends here with an exception.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PropertyBindingValue doToDTO()
    {
        PropertyBindingValue dto = new PropertyBindingValue();

        // The binding must be set before conversion; a null propertyBinding throws
        // NullPointerException here.
        dto.setBinding(propertyBinding.toDTO());
        dto.setValue(value);

        return dto;
    }
}

/*
 * Persists a binding from a stored property definition to a target property name, with flags for
 * whether it is available at activity and workflow level. doFromDTO sets both flags, resolves the
 * source definition by the DTO's id through the EntityManager, and requires a non-blank target
 * name, throwing IllegalArgumentException otherwise. doToDTO returns a DTO that nests the source
 * definition's own DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.PropertyBinding;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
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

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "property_binding")
public class PropertyBindingEntity extends AEntity<PropertyBinding>
{
    /**
     * Ids come from the row named property_binding in the sequence table, one value per insert.
     */
    @TableGenerator(name = "property_binding", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "property_binding", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "property_binding")
    private Long id;

    /**
     * Lazy and required. doToDTO calls toDTO on it, which needs the referenced definition.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "from_property_definition_id", nullable = false)
    private PropertyDefinitionEntity fromPropertyDefinition;

    @Column(name = "available_at_activity_level", nullable = false)
    private boolean availableAtActivityLevel;

    @Column(name = "available_at_workflow_level", nullable = false)
    private boolean availableAtWorkflowLevel;

    @Column(name = "to_property_name", nullable = false)
    private String toPropertyName;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFromDTO(PropertyBinding dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The flags are assigned before the checks below, so if a later setter throws, this entity
        // already holds the new flag values.
        this.setAvailableAtActivityLevel(dto.isAvailableAtActivityLevel());
        this.setAvailableAtWorkflowLevel(dto.isAvailableAtWorkflowLevel());
        this.setFromPropertyDefinition(dto.getFromPropertyDefinition(), entityManager);
        this.setToPropertyName(dto.getToPropertyName());
    }

    /**
     * Two failures are possible. A null definition throws "From property name is not specified".
     * An id with no row makes find return null, which throws "From property definition is not
     * specified" after the field has already been set to null.
     */
    private void setFromPropertyDefinition(PropertyDefinition definition, EntityManager entityManager)
    {
        if (definition != null)
        {
            this.fromPropertyDefinition = entityManager.find(PropertyDefinitionEntity.class, definition.getId());
        }
        else
        {
            throw new IllegalArgumentException("From property name is not specified");
        }

        if (this.fromPropertyDefinition == null)
        {
            throw new IllegalArgumentException("From property definition is not specified");
        }
    }

    private void setAvailableAtActivityLevel(boolean availableAtActivityLevel)
    {
        this.availableAtActivityLevel = availableAtActivityLevel;
    }

    private void setAvailableAtWorkflowLevel(boolean availableAtWorkflowLevel)
    {
        this.availableAtWorkflowLevel = availableAtWorkflowLevel;
    }

    private void setToPropertyName(String toPropertyName)
    {
        // isBlank rejects null, the empty string and whitespace-only text such as three spaces.
        if (StringUtils.isBlank(toPropertyName))
        {
            throw new IllegalArgumentException("To property name is not specified");
        }

        this.toPropertyName = toPropertyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PropertyBinding doToDTO()
    {
        PropertyBinding dto = new PropertyBinding();

        dto.setId(this.getId());
        // The version comes from the inherited getVersion.
        dto.setVersion(this.getVersion());
        dto.setAvailableAtActivityLevel(availableAtActivityLevel);
        dto.setAvailableAtWorkflowLevel(availableAtWorkflowLevel);
        // Embeds the full DTO of the source definition rather than only its id.
        dto.setFromPropertyDefinition(fromPropertyDefinition.toDTO());
        dto.setToPropertyName(toPropertyName);

        return dto;
    }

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

    public PropertyDefinitionEntity getFromPropertyDefinition()
    {
        return fromPropertyDefinition;
    }

    public boolean isAvailableAtActivityLevel()
    {
        return availableAtActivityLevel;
    }

    public boolean isAvailableAtWorkflowLevel()
    {
        return availableAtWorkflowLevel;
    }

    public String getToPropertyName()
    {
        return toPropertyName;
    }
}

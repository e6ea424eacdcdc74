/*
 * Persists a component match criterion and converts it to and from the ComponentMatchCriteria DTO.
 * It holds a type, an optional string match on component names and a many-to-many set of
 * application components. Setters report old and new values through firePropertyChange for
 * auditing, and components are recorded by name. doFromDTO applies the type first, then components
 * validated against whatever application is currently set, then the name match. The name match is
 * kept only when the type just set is NAME_MATCH.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.ComponentMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@DiscriminatorValue("component_match_criteria")
@Table(name = "component_match_criteria")
public class ComponentMatchCriteriaEntity extends APropertyChangeAuditingEntity<ComponentMatchCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come one value at a time from the component_match_criteria row of the shared sequence
     * table.
     */
    @TableGenerator(name = "component_match_criteria", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "component_match_criteria", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "component_match_criteria")
    private Long id;
    /**
     * Stored as the enum name rather than its ordinal, and defaults to SPECIFIC for a new entity.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private ComponentMatchCriteriaType type = ComponentMatchCriteriaType.SPECIFIC;
    // Child entities
    @Embedded
    private StringMatchEmbeddable customNameMatch;
    @ManyToMany
    @JoinTable(name = "component_match_criteria_component_mapping",
            joinColumns = @JoinColumn(name = "component_match_criteria_id"),
            inverseJoinColumns = @JoinColumn(name = "component_id"))
    private Collection<ApplicationComponentEntity> components = new ArrayList<ApplicationComponentEntity>();

    /**
     * Transient, so it is never written to the table; it holds the application that component
     * validation receives.
     */
    private transient ApplicationEntity application;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The change is fired before assignment, so the old type is still available as the previous
     * value.
     */
    public void setType(ComponentMatchCriteriaType type) {
        firePropertyChange("type", this.type, type);
        this.type = type;
    }

    @Override
    protected ComponentMatchCriteria doToDTO() {
        ComponentMatchCriteria mmc = new ComponentMatchCriteria();
        mmc.setId(this.id);
        mmc.setVersion(getVersion());
        mmc.setType(this.type);
        // A null or empty collection leaves the DTO's component ids unset rather than setting an
        // empty array. Two components with ids 4 and 9 give {4, 9}, in iteration order.
        if (components != null && components.size() != 0) {
            long[] componentIds = new long[components.size()];
            int i = 0;
            for (ApplicationComponentEntity component : components) {
                componentIds[i] = component.getId();
                i++;
            }
            mmc.setComponentIds(componentIds);
        }
        if (customNameMatch != null) {
            mmc.setComponentNameMatchCriteria(customNameMatch.getMatch());
        }
        return mmc;
    }

    @Override
    protected void doFromDTO(ComponentMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Type is applied first because setCustomNameMatch reads this.type to decide whether the
        // name match is kept.
        setType(dto.getType());
        setComponents(entityManager, dto.getComponentIds());
        setCustomNameMatch(dto.getComponentNameMatchCriteria());
    }

    /**
     * Resolves the ids through validateComponents with the current application, then replaces the
     * collection through the audited setter.
     */
    private void setComponents(EntityManager entityManager, long... componentIds) {
        setComponents(APolicyAffectedMatchCriteriaEntity.validateComponents(application, entityManager, componentIds));
    }

    public void setCustomNameMatch(StringMatch stringMatch) throws IllegalObjectStateException {
        // For any type other than NAME_MATCH, or a null match, the embeddable is cleared without
        // firing a change. Only a kept match fires one, with null as its old value.
        if ((this.type != null) && (this.type == ComponentMatchCriteriaType.NAME_MATCH)) {
            if (stringMatch != null) {
                customNameMatch = new StringMatchEmbeddable();
                customNameMatch.setMatch(stringMatch);

                firePropertyChange("customNameMatch", null, customNameMatch.getPropertyChanges());
                return;
            }
        }
        this.customNameMatch = null;
    }

    /**
     * Assigns directly and fires no property-change event, unlike the StringMatch overload.
     */
    public void setCustomNameMatch(StringMatchEmbeddable customNameMatch) {
        this.customNameMatch = customNameMatch;
    }

    /**
     * Both the current and the new collection are streamed, so neither may be null. The new
     * collection is stored as given, not copied.
     */
    public void setComponents(Collection<ApplicationComponentEntity> components) {
        // we need to record for auditing
        List<String> oldComponents = this.components.stream().map(AConfigEntity::getName).collect(Collectors.toList());
        List<String> newComponents = components.stream().map(AConfigEntity::getName).collect(Collectors.toList());

        // Names rather than entities are captured. Removing one of two components records, for
        // example, [orders, billing] before and [orders] after.
        firePropertyChange("components", AuditLogHelper.convertCollectionToArray(oldComponents),
                AuditLogHelper.convertCollectionToArray(newComponents));

        this.components = components;
    }

    public void setApplication(ApplicationEntity app) {
        // Records application names, with null standing for an absent application on either side.
        firePropertyChange("application", application == null ? null : application.getName(), app == null ? null : app.getName());
        this.application = app;
    }

    public ApplicationEntity getApplication() {
        return application;
    }

    public ComponentMatchCriteriaType getType() {
        return type;
    }

    public StringMatchEmbeddable getCustomNameMatch() {
        return customNameMatch;
    }

    public Collection<ApplicationComponentEntity> getComponents() {
        return components;
    }
}

/*
 * A JPA entity for a backend discovery config. It holds flags, a priority, an exit point type and
 * subtype, and two owned child lists: identity options and discovery conditions. doFromDTO first
 * lets the superclass copy the inherited fields, then sets each scalar through a change-firing
 * setter. Each child list is replaced as a whole: clear it, reject duplicate names, build a child
 * with its back-reference, fill the child from its DTO, add it, and fire an event that carries the
 * child's recorded changes. Because of the cascade and orphan-delete mappings, cleared children
 * are deleted and new ones are persisted on flush. doToDTO reverses the process, converting the
 * children and turning the enum into its name.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "backend_discovery_config")
@MappedEntityType(EntityType.BACKEND_DISCOVERY_CONFIG)
public class BackendDiscoveryConfigEntity extends ASubHierarchicalConfigEntity<BackendDiscoveryConfig>
{

    /**
     * Ids come from the "backend_discovery_config" row of the shared sequence table, one id per
     * update.
     */
    @Id
    @TableGenerator(
            name = "backend_discovery_config",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "backend_discovery_config",
            allocationSize = 1)
    @GeneratedValue(generator = "backend_discovery_config", strategy = GenerationType.TABLE)
    private Long id;

    /**
     * Cascade ALL persists new conditions with the parent. DELETE_ORPHAN removes the rows of
     * conditions dropped from this list, which is what the clear in setDiscoveryConditions relies
     * on.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "discoveryConfig")
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    private List<BackendDiscoveryConditionEntity> discoveryConditions = new ArrayList<BackendDiscoveryConditionEntity>();

    /**
     * This uses the same ownership rules as discoveryConditions: a cleared option's row is
     * deleted, and an added option's row is inserted.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "discoveryConfig")
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    private List<BackendIdentityOptionEntity> identityOptions = new ArrayList<BackendIdentityOptionEntity>();

    @Column(name = "discovery_enabled", nullable = false)
    private boolean discoveryEnabled;

    @Column(name = "correlation_enabled", nullable = false)
    private boolean correlationEnabled;

    @Column(name = "supports_correlation", nullable = false)
    private boolean supportsCorrelation;

    @Column(nullable = false)
    private int priority;

    /**
     * The value is stored as the enum constant's name. Renaming a constant would leave existing
     * rows unreadable.
     */
    @Column(name = "exit_point_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private TransactionExitPointType exitPointType;

    @Column(name = "exit_point_subtype", nullable = false)
    private String exitPointSubtype;

    @Override
    protected void doFromDTO(BackendDiscoveryConfig dto, EntityManager em,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The superclass copies the inherited hierarchy fields before this class's own fields are
        // applied.
        super.doFromDTO(dto, em, AppOrComponentEntityForBatchInsert);

        setIdentityOptions(dto.getIdentityOptions(), em);
        setDiscoveryEnabled(dto.isDiscoveryEnabled());
        setCorrelationEnabled(dto.isCorrelationEnabled());
        setSupportsCorrelation(dto.isSupportsCorrelation());
        setPriority(dto.getPriority());
        setDiscoveryConditions(dto.getDiscoveryConditions(), em);
        setExitPointType(dto.getExitPointType());
        setExitPointSubtype(dto.getExitPointSubType());
    }

    private void setExitPointType(String exitPointType)
    {
        // isEmpty rejects both null and "". Other strings go to valueOf, which matches constant
        // names exactly and is case-sensitive.
        if (StringUtils.isEmpty(exitPointType)) {
            throw new IllegalArgumentException("Exit point type is not specified");
        } else {
            try {
                TransactionExitPointType exitPointTypeEnum = TransactionExitPointType.valueOf(exitPointType);
                firePropertyChange("exitPointType",
                        this.exitPointType, exitPointTypeEnum);
                this.exitPointType = exitPointTypeEnum;
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid exit point type:" + exitPointType + " is specified");
            }
        }
    }

    private void setExitPointSubtype(String exitPointSubtype)
    {
        // The subtype is assigned directly, with no check and no change event.
        this.exitPointSubtype = exitPointSubtype;
    }

    private void setIdentityOptions(BackendIdentityOption[] identityOptions, EntityManager em)
            throws IllegalObjectStateException
    {
        // The list is cleared before the null check. A null array from the DTO therefore leaves
        // the config with no identity options.
        this.identityOptions.clear();
        if (identityOptions == null) {
            return;
        }
        Set<String> names = new HashSet<String>();
        for (BackendIdentityOption identityOption : identityOptions) {
            String identityOptionName = identityOption.getName();
            // HashSet.add returns false for a name already seen. For names ["a","b","a"], the
            // third entry throws, and the options built before it stay in the list.
            if (!names.add(identityOptionName)) {
                throw new IllegalArgumentException(identityOptionName
                        + "is already present");
            }
            BackendIdentityOptionEntity identityOptionEntity = new BackendIdentityOptionEntity();
            // The back-reference is set before fromDTO so the child's non-null join column is
            // filled.
            identityOptionEntity.setDiscoveryConfig(this);
            identityOptionEntity.fromDTO(identityOption, em);
            this.identityOptions.add(identityOptionEntity);
            // The old value is null. The new value is the child's own change record, so the
            // parent's audit also covers what changed inside the child.
            firePropertyChange("backendIdentityOption", null,
                    identityOptionEntity.getPropertyChanges());
        }
    }

    private void setDiscoveryConditions(BackendDiscoveryCondition[] discoveryConditions,
            EntityManager em)
            throws IllegalObjectStateException
    {
        // Clearing first means a null array drops every existing condition, which are deleted
        // through orphan removal.
        this.discoveryConditions.clear();
        if (discoveryConditions == null) {
            return;
        }
        Set<String> names = new HashSet<String>();
        for (BackendDiscoveryCondition discoveryCondition : discoveryConditions) {
            // Uniqueness is checked on the identity name. A null name passes once, and a second
            // null counts as a duplicate.
            String discoveryConditionName = discoveryCondition.getIdentityName();
            if (!names.add(discoveryConditionName)) {
                throw new IllegalArgumentException(discoveryConditionName
                        + " is already present");
            }
            BackendDiscoveryConditionEntity discoveryConditionEntity = new BackendDiscoveryConditionEntity();
            // The config is attached before fromDTO runs, as with identity options.
            discoveryConditionEntity.setDiscoveryConfig(this);
            discoveryConditionEntity.fromDTO(discoveryCondition, em);
            this.discoveryConditions.add(discoveryConditionEntity);
            firePropertyChange("discoveryCondition", null,
                    discoveryConditionEntity.getPropertyChanges());
        }
    }

    @Override
    protected BackendDiscoveryConfig doToDTO()
    {
        BackendDiscoveryConfig backendDiscoveryConfig = new BackendDiscoveryConfig();
        // populate fills the inherited fields on the new DTO before this class's own fields are
        // added.
        super.populate(backendDiscoveryConfig);
        backendDiscoveryConfig
                .setIdentityOptions(AEntity.toDTOs(identityOptions, BackendIdentityOption.class));
        backendDiscoveryConfig.setDiscoveryEnabled(discoveryEnabled);
        backendDiscoveryConfig.setCorrelationEnabled(correlationEnabled);
        backendDiscoveryConfig.setSupportsCorrelation(supportsCorrelation);
        backendDiscoveryConfig.setPriority(priority);
        backendDiscoveryConfig.setDiscoveryConditions(AEntity.toDTOs(discoveryConditions,
                BackendDiscoveryCondition.class));
        // This assumes exitPointType was set, which the non-null column ensures for loaded rows.
        backendDiscoveryConfig.setExitPointType(exitPointType.name());
        backendDiscoveryConfig.setExitPointSubType(exitPointSubtype);
        return backendDiscoveryConfig;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    private void setDiscoveryEnabled(boolean discoveryEnabled)
    {
        // Each boolean and int setter fires the event with the boxed old and new values before
        // assigning.
        firePropertyChange("discoveryEnabled", this.discoveryEnabled,
                discoveryEnabled);
        this.discoveryEnabled = discoveryEnabled;
    }

    private void setCorrelationEnabled(boolean correlationEnabled)
    {
        firePropertyChange("correlationEnabled", this.correlationEnabled,
                correlationEnabled);
        this.correlationEnabled = correlationEnabled;
    }

    private void setSupportsCorrelation(boolean supportsCorrelation)
    {
        firePropertyChange("supportsCorrelation", this.supportsCorrelation,
                supportsCorrelation);
        this.supportsCorrelation = supportsCorrelation;
    }

    private void setPriority(int priority)
    {
        firePropertyChange("priority", this.priority, priority);
        this.priority = priority;
    }

}

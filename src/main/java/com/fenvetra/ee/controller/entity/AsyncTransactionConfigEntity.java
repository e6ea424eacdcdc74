/*
 * Maps one async transaction setting of one of two kinds: CLASS_METHOD_DEMARCATION owns a cascaded
 * method definition, and LAST_THREAD_ON_TIER points at an application component. doFromDTO records
 * the type, fills only the field for that kind and stamps the modification time; doToDTO reads the
 * same field back. Change events come from the inherited firePropertyChange, and
 * getPropertyChanges adds the owned method definition's events to the inherited ones.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfigType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * <p>Stores async transaction configuration settings, either as a class method demarcation
 * ({@link AsyncTransactionConfigType#CLASS_METHOD_DEMARCATION}) or as the last thread on a tier
 * ({@link AsyncTransactionConfigType#LAST_THREAD_ON_TIER}).</p>
 */
@Entity
@Table(name = "async_transaction_config")
@MappedEntityType(EntityType.ASYNC_TRANSACTION_CONFIG)
public class AsyncTransactionConfigEntity extends AAppConfigEntity<AsyncTransactionConfig> {

    /**
     * Ids come from the async_transaction_config row of the sequence table; with allocationSize 1,
     * each new id needs its own read and update of that row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "async_transaction_config")
    @TableGenerator(name = "async_transaction_config",
                    table = "sequence",
                    pkColumnName = "seq_name",
                    valueColumnName = "seq_value",
                    pkColumnValue = "async_transaction_config",
                    allocationSize = 1)
    private Long id;

    /**
     * Stored as the enum constant's name, so renaming a constant breaks reading existing rows.
     */
    @Column(name = "config_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private AsyncTransactionConfigType configType;

    //method base demarcation
    @OneToOne(cascade = { CascadeType.ALL },
              optional = true,
              fetch = FetchType.LAZY)
    @JoinColumn(name = "method_definition_id", nullable = true)
    private MethodDefinitionEntity methodDefinition;

    // Business Transactions that use this Async definition
    @ManyToMany(mappedBy = "asyncTransactionConfigs")
    private Set<BusinessTransactionEntity> businessTransactions = new HashSet<BusinessTransactionEntity>();

    //pool monitoring
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "component_id", nullable = true)
    private ApplicationComponentEntity component;

    /**
     * Refreshed from the clock at the end of every successful doFromDTO.
     */
    @Column(name = "last_modified_timestamp", nullable = false)
    private Long lastModifiedTimestamp;
    
	// Id reported when there is no tier.
	public static final long TIER_ID_FOR_NULL_TIER = 0L;

    public AsyncTransactionConfigEntity() {

    }

    @Override
    protected void doFromDTO(AsyncTransactionConfig dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

        // The type is assigned before the switch, and a null type makes the switch throw
        // NullPointerException. The default branch catches any constant other than the two handled
        // here. The field for the other kind is left as it was.
        AsyncTransactionConfigType type = dto.getConfigType();
        this.configType = type;
        switch (type) {
        case CLASS_METHOD_DEMARCATION: {
            setMethodDefinition(dto.getMethodDefinition(), entityManager);
            break;
        }
        case LAST_THREAD_ON_TIER: {
            setComponent(dto.getApplicationComponentId(), entityManager);
            break;
        }
        default: {
            throw new IllegalObjectStateException("DTO has invalid type: " + dto.getConfigType().name());
        }
        }
        
        // Reached only when the matching branch completed without throwing, so a failed update
        // keeps the old timestamp.
        updateConfigChangeTimestamp();
    }

	private void updateConfigChangeTimestamp() {
        // Let's always set the timestamp when we update values in DB
        this.lastModifiedTimestamp = ClockUtils.getCurrentTime();
	}

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public AsyncTransactionConfigType getConfigType() {
        return configType;
    }

    /**
     * Fires the event with the old and new values before assigning.
     */
    public void setConfigType(AsyncTransactionConfigType configType) {
        this.firePropertyChange("configType", this.configType, configType);
        this.configType = configType;
    }

    /**
     * The event reports the requested id even when find returns null, and the component then
     * becomes null. Example: with no current component and id 7, the event goes from null to 7.
     */
    private void setComponent(long id, EntityManager entityManager) {
        ApplicationComponentEntity newComponent = entityManager.find(ApplicationComponentEntity.class, id);
        Long oldComponentId = this.component == null ? null : this.component.getId();
        this.firePropertyChange("component", oldComponentId, id);
        this.component = newComponent;
    }

    /**
     * A null definition throws IllegalArgumentException. Each call replaces any existing method
     * definition with a new entity built from the DTO; CascadeType.ALL lets persistence operations
     * on this entity reach it.
     */
    private void setMethodDefinition(POJOMethodDefinition definition, EntityManager entityManager) throws IllegalObjectStateException {
        if(definition == null){
            throw new IllegalArgumentException("Definition is not specified");
        }
        this.methodDefinition = new MethodDefinitionEntity();
        this.methodDefinition.fromDTO(definition, entityManager);
    }

    @Override
    public AsyncTransactionConfig doToDTO() {
        AsyncTransactionConfig dto = new AsyncTransactionConfig();
        super.populate(dto);
        dto.setConfigType(this.configType);

        // A null configType throws here. The method-demarcation branch requires methodDefinition
        // to be non-null; a missing component is reported as TIER_ID_FOR_NULL_TIER (0).
        switch (configType) {
        case CLASS_METHOD_DEMARCATION: {
            dto.setMethodDefinition(methodDefinition.toDTO());
            break;
        }
        case LAST_THREAD_ON_TIER: {
            dto.setApplicationComponentId(this.component != null ? this.component.getId() : TIER_ID_FOR_NULL_TIER);
            break;
        }
        default: {
            break;
        }
        }
        return dto;
    }

    // No public setter (JPA will set it)
    public Set<BusinessTransactionEntity> getBusinessTransactions() {
        // Returns the live set. This side is mappedBy, so changes made only to this set are not
        // written to the join table.
        return businessTransactions;
    }

    /**
     * Drops the component without firing a change event; doToDTO then reports tier id 0.
     */
    public void markComponentDeleted() {
        this.component = null;
    }

	@Override
	public Collection<PropertyChangeEvent> getPropertyChanges() {
		// Inherited changes come first, followed by those of the method definition when one
		// exists.
		Collection<PropertyChangeEvent> changes = new ArrayList<>();

		changes.addAll(super.getPropertyChanges());
		if (methodDefinition != null) {
			changes.addAll(methodDefinition.getPropertyChanges());
		}
		return changes;
	}

}

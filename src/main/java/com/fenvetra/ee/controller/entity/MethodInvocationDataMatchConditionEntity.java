/*
 * Persists one user-defined match condition that pairs a string match with a method-invocation
 * data gatherer config and belongs to a method definition. doFromDTO copies the DTO's match into a
 * fresh embeddable and builds a new gatherer config entity from the nested DTO, firing a property
 * change for each so the auditing base class can record them; doToDTO turns the stored values back
 * into a DTO. The owning method definition is not set from the DTO, only through the
 * package-private setter.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * User identified method invocation data match conditions
 * 
 */
@Entity
@Table(name = "method_invocation_data_match_condition")
public class MethodInvocationDataMatchConditionEntity extends APropertyChangeAuditingEntity<MethodInvocationDataMatchCondition>
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the "method_invocation_data_match_condition" row of the shared "sequence"
     * table; allocationSize 1 means each new id reads and bumps that row once.
     */
    @TableGenerator(name = "method_invocation_data_match_condition", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "method_invocation_data_match_condition", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "method_invocation_data_match_condition")
    private Long id;

    /**
     * Stored as columns of this table, not as a separate row; it stays null until setStringMatch
     * runs, and getStringMatch then returns null.
     */
    @Embedded
    private StringMatchEmbeddable stringMatch;

    /**
     * doFromDTO never fills this, so code in this package must call setMethodDefinition before
     * persisting, because the join column is not nullable.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="method_definition_id", nullable=false)
    private MethodDefinitionEntity methodDefinition;

    /**
     * CascadeType.ALL makes persist and remove flow on to the config, and updatable=false means
     * the join column is written only on insert, which is why setMethodDataTransformer refuses a
     * changed config id.
     */
    @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "method_invocation_data_gatherer_config_id", nullable = false, updatable = false)
    private MethodInvocationDataGathererConfigEntity methodDataTransformer;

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

    @Override
    protected void doFromDTO(MethodInvocationDataMatchCondition dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // The match is applied first, so if the gatherer config check throws, this instance
        // already holds the new match.
        setStringMatch(dto.getMatch());
        setMethodDataTransformer(dto, entityManager);
    }

    @Override
    protected MethodInvocationDataMatchCondition doToDTO()
    {
        MethodInvocationDataMatchCondition dto = new MethodInvocationDataMatchCondition();
        
        dto.setId(getId());
        dto.setMatch(getStringMatch());

        MethodInvocationDataGathererConfigEntity methodDataTransformer = getMethodDataTransformer();
        // The config is null until doFromDTO has run, so the DTO's gatherer config is left unset
        // in that case.
        if (methodDataTransformer != null)
        {
            dto.setMethodDataGathererConfig(methodDataTransformer.toDTO());            
        }
        
        return dto;
    }

    public StringMatch getStringMatch()
    {
        if (stringMatch != null)
        {
            return stringMatch.getMatch();            
        }
        return null;
    }

    private void setStringMatch(StringMatch match)
    {
        // A new embeddable is built on each call and the change is fired with a null old value, so
        // every call is reported as a change even when the match is the same.
        StringMatchEmbeddable stringMatchEmbeddable = new StringMatchEmbeddable();
        stringMatchEmbeddable.setMatch(match);
        firePropertyChange("stringMatch", null, stringMatchEmbeddable.getPropertyChanges());
        this.stringMatch = stringMatchEmbeddable;
    }

    public MethodDefinitionEntity getMethodDefinition()
    {
        return methodDefinition;
    }

    void setMethodDefinition(MethodDefinitionEntity methodDefinition)
    {
        this.methodDefinition = methodDefinition;
    }

    public MethodInvocationDataGathererConfigEntity getMethodDataTransformer()
    {
        return methodDataTransformer;
    }

    /**
     * Rejects a missing nested config, then for a DTO with a non-zero id loads the stored row and
     * compares config ids. Example: stored config id 5 and DTO config id 7 throws; id 5 passes. A
     * DTO id of 0, or an id with no stored row, skips the comparison.
     */
    private void setMethodDataTransformer(MethodInvocationDataMatchCondition dto, EntityManager entityManager) throws IllegalObjectStateException
    {
        if (dto.getMethodDataGathererConfig() == null)
        {
            throw new IllegalObjectStateException("method invocation data gatherer config is null");
        }
        if (dto.getId() != 0)
        {
            MethodInvocationDataMatchConditionEntity matchCondition = entityManager.find(MethodInvocationDataMatchConditionEntity.class, dto.getId());
            if (matchCondition != null && !matchCondition.getMethodDataTransformer().getId().equals(dto.getMethodDataGathererConfig().getId()))
            {
                throw new IllegalObjectStateException("method invocation data gatherer config id cannot change");
            }
        }

        // A new config entity is always built from the nested DTO and its own property changes are
        // passed up under "methodDataTransformer".
        MethodInvocationDataGathererConfigEntity methodDataTransformer = new MethodInvocationDataGathererConfigEntity();
        methodDataTransformer.fromDTO(dto.getMethodDataGathererConfig(), entityManager);
        firePropertyChange("methodDataTransformer", null, methodDataTransformer.getPropertyChanges());
        this.methodDataTransformer = methodDataTransformer;
    }
}

/*
 * A JPA entity that holds one backend discovery condition, made of an identity name and a string
 * match, and belongs to a discovery config. doFromDTO copies the name and then the match through
 * setters. Each of those setters passes the old and new values to firePropertyChange before it
 * assigns, so the auditing base class can record the change. doToDTO builds a fresh transfer
 * object from the stored fields. The owning config entity sets the back-reference through
 * setDiscoveryConfig before it calls fromDTO, because the join column cannot be null.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embedded;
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
@Table(name = "backend_discovery_condition")
public class BackendDiscoveryConditionEntity extends APropertyChangeAuditingEntity<BackendDiscoveryCondition>
{

    /**
     * Ids come from the row keyed "backend_discovery_condition" in the shared "sequence" table.
     * With allocationSize 1, each new id costs one update of that row.
     */
    @Id
    @TableGenerator(name = "backend_discovery_condition",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "backend_discovery_condition",
            allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "backend_discovery_condition")
    private Long id;

    @Column(name = "identity_name", nullable = false)
    private String identityName;

    /**
     * The embeddable's columns live in this entity's own table. The field stays null until
     * setMatch runs.
     */
    @Embedded
    private StringMatchEmbeddable match;

    /**
     * The owning config loads lazily, on first access. It must be set before the entity is
     * flushed, because the join column is non-null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "backend_discovery_config_id", nullable = false)
    private BackendDiscoveryConfigEntity discoveryConfig;

    @Override
    protected BackendDiscoveryCondition doToDTO()
    {
        BackendDiscoveryCondition discoveryCondition = new BackendDiscoveryCondition();
        discoveryCondition.setId(id);
        discoveryCondition.setIdentityName(identityName);
        // An entity whose match was never set returns a DTO without a match instead of failing.
        if (match != null) {
            discoveryCondition.setMatch(match.getMatch());
        }
        return discoveryCondition;
    }

    @Override
    protected void doFromDTO(BackendDiscoveryCondition dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        setIdentityName(dto.getIdentityName());
        // The name is set first because setMatch puts identityName into its error message.
        setMatch(dto.getMatch());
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

    public void setIdentityName(String identityName)
    {
        firePropertyChange("identityName", this.identityName, identityName);
        this.identityName = identityName;
    }

    /**
     * Only the owning config, in this package, calls this. It rejects null so the non-null join
     * column always gets a value.
     */
    void setDiscoveryConfig(BackendDiscoveryConfigEntity discoveryConfig)
    {
        if (discoveryConfig == null) {
            throw new IllegalArgumentException("Discovery config is not specified");
        }
        this.discoveryConfig = discoveryConfig;
    }

    private void setMatch(StringMatch match)
    {
        if (match == null) {
            throw new IllegalArgumentException("Condition match is not"
                    + "specified for " + identityName);
        }
        // The old value is unwrapped to a StringMatch, so both sides of the change event have the
        // same type.
        firePropertyChange("match",
                this.match == null ? null : this.match.getMatch(), match);
        // Each call creates a new embeddable instead of changing the existing one.
        this.match = new StringMatchEmbeddable();
        this.match.setMatch(match);
    }

}

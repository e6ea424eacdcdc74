package com.fenvetra.ee.controller.entity.analytics.config;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the analytics agent scopes. Static and conditional scopes share the
 * analytics_agent_scope table; the scope_type column holds the discriminator (STATIC or
 * CONDITIONAL), which getScopeType returns.
 */
@Entity
@Table(name = "analytics_agent_scope")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "scope_type", discriminatorType = DiscriminatorType.STRING)
@Access(AccessType.FIELD)
public abstract class AnalyticsAgentScopeEntity extends AScopedConfigEntity<AnalyticsAgentScopeDTO> {

    @TableGenerator(name = "analytics_agent_scope", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "analytics_agent_scope", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_agent_scope")
    @Getter
    @Setter
    private Long id;

    @Column(name = "description")
    @Getter
    @Setter
    private String description;

    /**
     * Read-only copy of the discriminator column, written by the persistence provider.
     */
    @Column(name = "scope_type", insertable = false, updatable = false)
    @Getter
    private String scopeType;

    /**
     * Inverse side of the log source configs' scope mapping; the log source side owns the join
     * table.
     */
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "agentScopeEntities")
    @Getter
    @Setter
    private List<AnalyticsLogSourceConfigEntity> lscEntities = new ArrayList<AnalyticsLogSourceConfigEntity>();

    public AnalyticsAgentScopeEntity() {
        super();
    }
}

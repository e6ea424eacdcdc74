/*
 * Persists an application's collection of JMX metric rules with its enabled flag, description and
 * the time of its last configuration change. doFromDTO lets the superclass fill its part first,
 * then sets the scalar fields, stamps the current time and builds one new JMXMetricRuleEntity per
 * DTO rule. Each new rule points back to this collection and shares its audit session. doToDTO
 * converts the rules back through AEntity.toDTOs and reports the stored timestamp as the DTO's
 * last-updated time.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.OptimisticLock;

@Entity
@Table(name = "jmx_rule_collection")
@MappedEntityType(EntityType.JMX_CONFIG)
public class JMXMetricRuleCollectionEntity extends AAppConfigEntity<JMXMetricRuleCollection>
{
    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "jmx_rule_collection",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_rule_collection",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_rule_collection")
    private Long id;

    @Column(name = "enabled", nullable = false)
    private Boolean enabled;

    @Column(name = "description", nullable = true)
    private String description;

    /**
     * Excluded from the optimistic lock, so a change to this timestamp alone does not bump the
     * entity's version.
     */
    @Column(name = "config_change_timestamp", nullable = false)
    @OptimisticLock(excluded = true)
    private long configChangeTimestamp;

    /**
     * The rule's ruleCollection field owns the link, and orphanRemoval deletes any rule that is
     * removed from this collection; cascade ALL saves new rules together with the collection.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "ruleCollection", orphanRemoval = true)
    private Collection<JMXMetricRuleEntity> rules = new ArrayList<JMXMetricRuleEntity>();

    public JMXMetricRuleCollectionEntity()
    {
    }

    public long getConfigChangeTimestamp()
    {
        return configChangeTimestamp;
    }

    public void setConfigChangeTimestamp(long configChangeTimestamp)
    {
        this.configChangeTimestamp = configChangeTimestamp;
    }

    public Collection<JMXMetricRuleEntity> getRules()
    {
        return rules;
    }

    public void setRules(Collection<JMXMetricRuleEntity> rules)
    {
        this.rules = rules;
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean enabled)
    {
        this.firePropertyChange("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.firePropertyChange("description",this.description,description);
        this.description = description;
    }

    @Override
    protected JMXMetricRuleCollection doToDTO()
    {
        JMXMetricRuleCollection dto = new JMXMetricRuleCollection();
        dto.setId(id);
        dto.setApplicationId(getApplication().getId());
        dto.setDescription(description);
        dto.setEnabled(enabled);
        dto.setJmxRules(AEntity.toDTOs(rules, JMXMetricRule.class));
        dto.setLastUpdatedTimeStamp(configChangeTimestamp);
        dto.setName(this.getName());
        return dto;
    }

    @Override
    protected void doFromDTO(JMXMetricRuleCollection dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // The superclass goes first, so its fields are in place before this class sets its own.
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);
        this.setDescription(dto.getDescription());
        this.setEnabled(dto.isEnabled());
        this.setName(dto.getName());
        // Every doFromDTO call stamps the current clock time and ignores any timestamp in the DTO,
        // so doToDTO later reports the time of the last conversion from a DTO.
        this.configChangeTimestamp = ClockUtils.getCurrentTime();
        this.setJMXRules(dto.getJmxRules(), entityManager);
    }

    private void setJMXRules(JMXMetricRule[] dtoRules, EntityManager entityManager) throws IllegalObjectStateException
    {
        // A null or empty rule array leaves the existing rules untouched rather than clearing
        // them.
        if (dtoRules == null || dtoRules.length == 0)
        {
            //no rules to set.
            return;
        }

        for (JMXMetricRule rule : dtoRules)
        {
            // New rule entities are appended to rules, and existing ones are neither matched nor
            // removed. Each gets its back-reference and this collection's audit session before
            // fromDTO runs, so both are already set while fromDTO fills the rule's fields.
            JMXMetricRuleEntity entity = new JMXMetricRuleEntity();
            entity.setRuleCollection(this);
            entity.setAuditSession(this.getAuditSession());
            entity.fromDTO(rule, entityManager);
            rules.add(entity);
        }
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
}

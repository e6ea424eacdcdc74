/*
 * Maps a JMX metric rule onto the jmx_rule table and converts it to and from the JMXMetricRule
 * DTO. Most scalar setters pass the old and new value to firePropertyChange before assigning, but
 * setId and the two collection setters do not. doFromDTO reads scalars from the DTO and its nested
 * MBeanQuery. It builds child attribute and query-expression entities that point back to this
 * rule, and it stamps the change time from ClockUtils. doToDTO reverses the mapping and folds
 * domain, pattern, expressions and logical operator back into a new MBeanQuery. It reads the
 * owning rule collection's id, so that link must be set before converting.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.OptimisticLock;

@Entity
@Table(name = "jmx_rule")
@MappedEntityType(EntityType.JMX_CONFIG)
public class JMXMetricRuleEntity extends APropertyChangeAuditingEntity<JMXMetricRule> implements INamedEntity {

    private static final long serialVersionUID = 1L;
    
    /**
     * Upper bound on mbeanPattern enforced in doFromDTO: a 250-character pattern passes, while a
     * 251-character one raises IllegalObjectStateException.
     */
    private static final int MBEAN_PATTERN_LENGTH = 250;

    /**
     * Ids come from the row keyed "jmx_rule" in the shared "sequence" table. allocationSize 1
     * means each new rule takes the next single value from that row.
     */
    @TableGenerator(name = "jmx_rule",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_rule",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_rule")
    private Long id;

    @Column(name = "domain",nullable=true)
	private String domain;
    
    @Column(name = "mbean_pattern", nullable = true)
    private String mbeanPattern;

    @Column(name="bean_name", nullable = true)
    private String beanName;

    @Column(name="metric_path", nullable = true)
    private String metricPath;

    @Column(name = "metric_category", nullable = false)
    private String metricCategory;

    @Column(name="instance_name", nullable = true)
    private String instanceName;

    @Column(name="instance_identifier", nullable = true)
    private String instanceIdentifier;

    @Column(name="name", nullable=false)
    private String name;

    @Column(name="enabled", nullable=false)
    private Boolean enabled;
    
    @Column(name="exclude", nullable=false)
    private Boolean exclude;

    @Column(name = "query_logical_operator", nullable = true)
    private String queryLogicalOperator;

    /**
     * Excluded from Hibernate optimistic locking, so a change to this timestamp alone does not
     * count as a versioned change of the rule.
     */
    @Column(name = "config_change_timestamp", nullable = false)
    @OptimisticLock(excluded = true)
    private long configChangeTimestamp;
    
    /**
     * The child's rule field owns the foreign key (mappedBy). Cascade ALL plus orphanRemoval mean
     * children are saved with the rule, and an element removed from this collection is deleted.
     */
    @OneToMany(cascade= CascadeType.ALL, mappedBy="rule", orphanRemoval = true)
    private Collection<JMXAttributeDefinitionEntity> attributes = new ArrayList<JMXAttributeDefinitionEntity>();

    @OneToMany(cascade= CascadeType.ALL, mappedBy="rule", orphanRemoval = true)
    private Collection<QueryExpressionEntity> queryExpressions = new ArrayList<QueryExpressionEntity>();

    /**
     * Required link to the owning rule collection; doToDTO dereferences it, so a null here fails
     * conversion.
     */
    @ManyToOne
    @JoinColumn(name = "rule_Collection_id", nullable = false)
    private JMXMetricRuleCollectionEntity ruleCollection;

    public long getConfigChangeTimestamp() {
        return configChangeTimestamp;
    }

    public void setConfigChangeTimestamp(long configChangeTimestamp) {
        firePropertyChange("configChangeTimestamp", this.configChangeTimestamp, configChangeTimestamp);
        this.configChangeTimestamp = configChangeTimestamp;
    }

    public String getMetricCategory() {
		return metricCategory;
	}

	public void setMetricCategory(String metricCategory) {
		firePropertyChange("metricCategory", this.metricCategory, metricCategory);
		this.metricCategory = metricCategory;
	}

	public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
		firePropertyChange("beanName",this.beanName,beanName);
        this.beanName = beanName;
    }

    public String getMetricPath() {
        return metricPath;
    }

    public void setMetricPath(String metricPath) {
    	firePropertyChange("metricPath",this.metricPath,metricPath);    	
        this.metricPath = metricPath;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
    	firePropertyChange("instanceName",this.instanceName,instanceName);    	
        this.instanceName = instanceName;
    }

    public String getInstanceIdentifier() {
        return instanceIdentifier;
    }

    public void setInstanceIdentifier(String instanceIdentifier) {
    	firePropertyChange("instanceIdentifier",this.instanceIdentifier,instanceIdentifier);    	
        this.instanceIdentifier = instanceIdentifier;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
    	firePropertyChange("name",this.name,name);
        this.name = name;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        firePropertyChange("enabled",this.enabled,enabled);
        this.enabled = enabled;
    }

	public JMXMetricRuleCollectionEntity getRuleCollection() {
		return ruleCollection;
	}

	/**
	 * The audit event carries collection names rather than entities; a missing old or new
	 * collection is reported as null.
	 */
	public void setRuleCollection(JMXMetricRuleCollectionEntity ruleCollectionId) {
		String oldRuleCollectionName = ruleCollection == null ? null : ruleCollection.getName();
		String newRuleCollectionName = ruleCollectionId == null ? null : ruleCollectionId.getName();
		firePropertyChange("ruleCollection", oldRuleCollectionName, newRuleCollectionName);
		ruleCollection = ruleCollectionId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		firePropertyChange("domain", this.domain, domain);
		this.domain = domain;
	}

	public String getMbeanPattern() {
		return mbeanPattern;
	}

	public void setMbeanPattern(String mbeanPattern) {
		firePropertyChange("mbeanPattern", this.mbeanPattern, mbeanPattern);
		this.mbeanPattern = mbeanPattern;
	}

	public String getQueryLogicalOperator() {
		return queryLogicalOperator;
	}

	public void setQueryLogicalOperator(String queryLogicalOperator) {
		firePropertyChange("queryLogicalOperator", this.queryLogicalOperator, queryLogicalOperator);
		this.queryLogicalOperator = queryLogicalOperator;
	}

	public Collection<JMXAttributeDefinitionEntity> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the collection instance directly and fires no property-change event, unlike the
	 * scalar setters.
	 */
	public void setAttributes(Collection<JMXAttributeDefinitionEntity> attributes) {
		this.attributes = attributes;
	}
	
	public Collection<QueryExpressionEntity> getQueryExpressions() {
		return queryExpressions;
	}

	public void setQueryExpressions(Collection<QueryExpressionEntity> queryExpressions) {
		this.queryExpressions = queryExpressions;
	}

	@Override
    protected JMXMetricRule doToDTO()
    {
        JMXMetricRule dto = new JMXMetricRule();

        dto.setAttributeDefinitions(AEntity.toDTOs(this.attributes, JMXAttributeDefinition.class));
        dto.setBeanName(this.beanName);
        dto.setEnabled(this.enabled);
        dto.setId(this.id);
        dto.setInstanceIdentifier(this.instanceIdentifier);
        dto.setInstanceName(this.instanceName);
        // Needs ruleCollection to be non-null; otherwise this line throws a NullPointerException.
        dto.setJmxCollectionId(this.ruleCollection.getId());

        MBeanQuery query = new MBeanQuery();
        query.setDomain(this.domain);
        query.setMbeanPattern(this.mbeanPattern);
        // Expressions are copied only when present and non-empty, so an empty list leaves the
        // query's expressions at whatever a new MBeanQuery holds.
        if(queryExpressions != null && (!queryExpressions.isEmpty()))
        	query.setQueryExpressions(toDTOs(queryExpressions, QueryExpression.class));
        query.setQueryLogicalOperator(this.queryLogicalOperator);
        
        dto.setMbeanQuery(query);
        dto.setMetricCategory(this.metricCategory);
        dto.setMetricPath(this.metricPath);
        dto.setName(this.name);
        dto.setLastUpdated(this.configChangeTimestamp);
        dto.setExclude(this.exclude);
        // The domain is written both into the MBeanQuery and onto the DTO itself.
        dto.setDomain(this.domain);

        return dto;
    }

    @Override
    protected void doFromDTO(final JMXMetricRule dto, final EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException{
    	
    	// New attribute entities are appended to the existing collection, which is not cleared
    	// first. Calling this on a rule that already has two attributes, with a DTO holding three,
    	// leaves five.
    	JMXAttributeDefinition[] attributeArray =  dto.getAttributeDefinitions();
        if (attributeArray != null) {
            for (JMXAttributeDefinition attribute : attributeArray) {
                JMXAttributeDefinitionEntity entity = new JMXAttributeDefinitionEntity();
                // The back-reference is set before the child's own conversion, because the child
                // side holds the rule foreign key.
                entity.setRule(this);
                entity.doFromDTO(attribute, entityManager, Optional.<ApplicationEntity> absent());
                attributes.add(entity);
            }
        }

        this.setBeanName(dto.getBeanName());
        this.setEnabled(dto.isEnabled());
        this.setInstanceIdentifier(dto.getInstanceIdentifier());
        this.setInstanceName(dto.getInstanceName());
        this.setMetricCategory(dto.getMetricCategory());
        this.setMetricPath(dto.getMetricPath());
        this.setName(dto.getName());
        // dto.getMbeanQuery() is dereferenced here and below, so a DTO without a query fails with
        // a NullPointerException.
        this.setMbeanPattern(dto.getMbeanQuery().getMbeanPattern());
        // The check runs after the setter has already fired its event and stored the value. A
        // 300-character pattern therefore throws while the field still holds it.
        if (mbeanPattern != null && mbeanPattern.length() > MBEAN_PATTERN_LENGTH) {
        	throw new IllegalObjectStateException("mbean_pattern length is more than " + MBEAN_PATTERN_LENGTH + ": " + mbeanPattern);
        }
        this.setQueryLogicalOperator(dto.getMbeanQuery().getQueryLogicalOperator());
        // The change time is taken from the current clock, not from the DTO's lastUpdated value.
        this.setConfigChangeTimestamp(ClockUtils.getCurrentTime());
        this.setDomain(dto.getMbeanQuery().getDomain());
        this.setExcluded(dto.isExclude());

        QueryExpression[] qeArray=dto.getMbeanQuery().getQueryExpressions();
        // Null or empty arrays leave queryExpressions as they were; otherwise entries are
        // appended, as with attributes.
        if (qeArray != null && ! (qeArray.length == 0)) {
            for (QueryExpression attribute : qeArray) {
            	QueryExpressionEntity entity = new QueryExpressionEntity();
            	entity.setRule(this);
            	entity.fromDTO(attribute, entityManager);
            	// Clears the id after conversion so each child carries no id, whatever the DTO
            	// held, and is persisted as a new row.
            	entity.setId(null);
            	queryExpressions.add(entity);
            }
        }
	}

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

	/**
	 * Reported under the property name "exclude", which matches the field and column rather than
	 * this method's name.
	 */
	public void setExcluded(Boolean isExclude) {
		firePropertyChange("exclude", this.exclude, isExclude);
		this.exclude = isExclude;
	}
    
	public Boolean getExcluded() {
		return this.exclude;
	}
}

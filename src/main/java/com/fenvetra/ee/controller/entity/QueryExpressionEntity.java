/*
 * Maps a jmx_query_expression row, linked many-to-one to a JMXMetricRuleEntity through rule_id,
 * and converts it to and from the QueryExpression DTO. The name, description, value and type
 * setters report the old and new value to the inherited property change mechanism, while id and
 * rule are set without a report. doFromDTO routes its fields through those setters, so loading
 * from a DTO is reported the same way as a direct edit. doToDTO reads the fields directly.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Row of jmx_query_expression: one name/value condition of the MBean query of a JMX rule. Each
 * setter fires its property change before it assigns the field.
 */
@Entity
@Table(name = "jmx_query_expression")
public class QueryExpressionEntity extends APropertyChangeAuditingEntity<QueryExpression>
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the jmx_query_expression row of the shared sequence table, one value per
     * insert because allocationSize is 1.
     */
    @TableGenerator(name = "jmx_query_expression",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_query_expression",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_query_expression")
    private Long id;

    @Column(name = "name", nullable = true)
    private String name;

    @Column(name = "description", nullable = true)
    private String description;

    @Column(name = "value", nullable = true)
    private String value;

    /**
     * Free text rather than an enum, so no value check happens here.
     */
    @Column(name = "query_expression_type", nullable = true)
    private String queryExpressionType;

    /**
     * Nullable join, so an expression can be stored without a rule; many expressions may point at
     * the same rule row.
     */
    @ManyToOne
    @JoinColumn(name = "rule_id", nullable = true)
    private JMXMetricRuleEntity rule;

    public QueryExpressionEntity()
    {

    }

    public JMXMetricRuleEntity getRule()
    {
        return rule;
    }

    /**
     * Fires no property change, so moving an expression to another rule is not reported by this
     * entity.
     */
    public void setRule(JMXMetricRuleEntity rule)
    {
        this.rule = rule;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // The current field is passed as the old value, which holds only while the call comes
        // before the assignment; swapping the two lines would report the new value as the old one.
        this.firePropertyChange("name", this.name, name);
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.firePropertyChange("description", this.description, description);
        this.description = description;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.firePropertyChange("value", this.value, value);
        this.value = value;
    }

    public String getQueryExpressionType()
    {
        return queryExpressionType;
    }

    public void setQueryExpressionType(String queryExpressionType)
    {
        this.firePropertyChange("queryExpressionType", this.queryExpressionType, queryExpressionType);
        this.queryExpressionType = queryExpressionType;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        // Like the rule, the id is not reported as a property change.
        this.id = id;
    }

    @Override
    protected QueryExpression doToDTO()
    {
        QueryExpression dto = new QueryExpression();
        // The id is copied too, so an unsaved entity gives a DTO with a null id.
        dto.setId(id);
        dto.setName(name);
        dto.setVaue(value);
        dto.setQueryExpressionType(queryExpressionType);
        return dto;
    }

    @Override
    protected void doFromDTO(QueryExpression source, EntityManager entityManager, Optional acEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The DTO's id and any rule link are not copied, so the entity keeps its own id and rule
        // whatever the DTO holds.
        setName(source.getName());
        setValue(source.getVaue());
        setQueryExpressionType(source.getQueryExpressionType());
    }
}

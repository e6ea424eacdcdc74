/*
 * Maps one JMX attribute-to-metric definition onto a row of jmx_attribute_definition and converts
 * it to and from its JMXAttributeDefinition DTO. Every setter raises a property-change event with
 * the old and new value before it stores the new one, which feeds the auditing superclass. The
 * attribute name, metric name and getter chain setters also trim and length-check their input, so
 * doFromDTO, which goes through those setters, applies the same checks. doToDTO interns the metric
 * name and normalises the four type strings through their constant types' valueOf before handing
 * them to the DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Optional;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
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

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "jmx_attribute_definition")
public class JMXAttributeDefinitionEntity extends APropertyChangeAuditingEntity<JMXAttributeDefinition>
{
    private static final long serialVersionUID = 1L;

    /**
     * allocationSize 1 means each new row takes its id straight from the jmx_attribute_definition
     * row of the shared sequence table, with no block of ids held in memory.
     */
    @TableGenerator(name = "jmx_attribute_definition",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_attribute_definition",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_attribute_definition")
    private Long id;

    @Column(name = "mbean_attribute_name", nullable = false)
    private String mbeanAttributeName;

    @Column(name = "metric_name", nullable = false)
    private String metricName;

    @Column(name = "metric_time_rollup_type", nullable = false)
    private String metricTimeRollupType;

    @Column(name = "metric_cluster_rollup_type", nullable = false)
    private String metricClusterRollupType;

    @Column(name = "metric_aggregator_type", nullable = false)
    private String metricAggregatorType;

    @Column(name = "getter_chain", nullable = true)
    private String getterChain;

    @Column(name = "field_name", nullable = true)
    private String fieldName;

    @Column(name = "metric_hole_handling_type", nullable = true)
    private String metricHoleHandlingType;

    /**
     * Neither doToDTO nor doFromDTO reads or writes this link, so whoever creates the definition
     * has to set the owning rule through setRule.
     */
    @ManyToOne
    @JoinColumn(name = "rule_id", nullable = true)
    private JMXMetricRuleEntity rule;

    public JMXAttributeDefinitionEntity()
    {

    }

    public JMXMetricRuleEntity getRule()
    {
        return rule;
    }

    public void setRule(JMXMetricRuleEntity rule)
    {
        this.rule = rule;
    }

    public String getMbeanAttributeName()
    {
        return mbeanAttributeName;
    }

    /**
     * Blank input, including null, is rejected, and the length limit applies to the trimmed text:
     * "  Count  " is stored as "Count", while 251 characters left after trimming throw
     * IllegalArgumentException and leave the field unchanged.
     */
    public void setMbeanAttributeName(String mbeanAttributeName)
    {
        if (StringUtils.isBlank(mbeanAttributeName))
        {
            throw new IllegalArgumentException("JMX metric attribute name is required");
        }
        String trimmedAttrName = mbeanAttributeName.trim();

        if (trimmedAttrName.length() > 250)
        {
            throw new IllegalArgumentException("JMX attribute attribute name length " + trimmedAttrName.length()
                    + " cannot be greater than " + 250 + " characters");
        }

        // The event is raised before the assignment so that this.mbeanAttributeName still holds
        // the old value for the audit record; swapping the two lines would report the new value as
        // both old and new.
        this.firePropertyChange("mbeanAttributeName", this.mbeanAttributeName, trimmedAttrName);
        this.mbeanAttributeName = trimmedAttrName;
    }

    public String getMetricName()
    {
        return metricName;
    }

    /**
     * Same rule as the attribute name: null or blank is rejected, the value is trimmed, and more
     * than 250 characters after trimming throws before anything is stored.
     */
    public void setMetricName(String metricName)
    {
        if (StringUtils.isBlank(metricName))
        {
            throw new IllegalArgumentException("JMX metric name is required");
        }

        String trimmedMetricName = metricName.trim();

        if (trimmedMetricName.length() > 250)
        {
            throw new IllegalArgumentException("JMX attribute metric name length " + trimmedMetricName.length()
                    + " cannot be greater than " + 250 + " characters");
        }

        this.firePropertyChange("metricName", this.metricName, trimmedMetricName);
        this.metricName = trimmedMetricName;
    }

    public String getMetricTimeRollupType() {
        return metricTimeRollupType;
    }

    /**
     * The three type setters and setFieldName take the string as given, with no trimming or check,
     * so a value that names no constant is only caught when doToDTO passes it to valueOf.
     */
    public void setMetricTimeRollupType(String metricTimeRollupType) {
        this.firePropertyChange("metricTimeRollupType", this.metricTimeRollupType, metricTimeRollupType);
        this.metricTimeRollupType = metricTimeRollupType;
    }

    public String getMetricClusterRollupType()
    {
        return metricClusterRollupType;
    }

    public void setMetricClusterRollupType(String metricClusterRollupType)
    {
        this.firePropertyChange("metricClusterRollupType", this.metricClusterRollupType, metricClusterRollupType);
        this.metricClusterRollupType = metricClusterRollupType;
    }

    public String getMetricAggregatorType()
    {
        return metricAggregatorType;
    }

    public void setMetricAggregatorType(String metricAggregatorType)
    {
        this.firePropertyChange("metricAggregatorType", this.metricAggregatorType, metricAggregatorType);
        this.metricAggregatorType = metricAggregatorType;
    }

    public String getGetterChain()
    {
        return getterChain;
    }

    /**
     * A null argument is ignored, with no event and no change, so the existing chain is kept;
     * there is no way to clear it back to null through this setter.
     */
    public void setGetterChain(String getterChain)
    {
        if (getterChain != null)
        {
            String trimmedGetterChain = getterChain.trim();
            int length = trimmedGetterChain.length();

            // The limit here is 500 characters after trimming, twice the 250 used for the two
            // names.
            if (length > 500)
            {
                throw new IllegalArgumentException("JMX attribute getter chain length " + length + " cannot be greater than " + 500 + " characters");

            }
            this.firePropertyChange("getterChain", this.getterChain, trimmedGetterChain);
            this.getterChain = trimmedGetterChain;
        }
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.firePropertyChange("fieldName", this.fieldName, fieldName);
        this.fieldName = fieldName;
    }

    public String getMetricHoleHandlingType()
    {
        return metricHoleHandlingType;
    }

    public void setMetricHoleHandlingType(String metricHoleHandlingType)
    {
        this.firePropertyChange("metricHoleHandlingType", this.metricHoleHandlingType, metricHoleHandlingType);
        this.metricHoleHandlingType = metricHoleHandlingType;
    }

    @Override
    protected JMXAttributeDefinition doToDTO()
    {
        JMXAttributeDefinition dto = new JMXAttributeDefinition();
        dto.setFieldName(fieldName);
        dto.setId(id);

        dto.setGetterChain(getterChain);
        // The metric name goes through InternedObjectsStore.intern, and the attribute name is
        // compared against that interned string, so when both names are equal the DTO holds one
        // shared reference for both.
        String metricNameInterned = InternedObjectsStore.intern(metricName);
        dto.setMetricName(metricNameInterned);
        if (metricNameInterned != null && metricNameInterned.equals(mbeanAttributeName))
        {
            dto.setMbeanAttributeName(metricNameInterned); //reuse the memory
        }
        else
        {
            dto.setMbeanAttributeName(mbeanAttributeName);
        }

        // Each type string is looked up with its type's valueOf, and the DTO gets that constant's
        // name(); fields that are null are skipped and stay unset on the DTO.
        if (metricAggregatorType != null)
        {
            MetricAggregatorType enumType = MetricAggregatorType.valueOf(metricAggregatorType);
            String metricAggregatorTypeValue = (enumType == null) ? metricAggregatorType : enumType.name();
            dto.setMetricAggregatorType(metricAggregatorTypeValue);
        }
        if (metricClusterRollupType != null)
        {
            MetricClusterRollupType mcEnumType = MetricClusterRollupType.valueOf(metricClusterRollupType);
            String metricClusterRollupTypeValue = (mcEnumType == null) ? metricClusterRollupType : mcEnumType.name();
            dto.setMetricClusterRollupType(metricClusterRollupTypeValue);
        }
        // Only the hole-handling type is tested with isBlank, because its column is nullable and
        // may hold an empty string; an empty or blank value leaves the DTO field unset instead of
        // reaching valueOf.
        if (!StringUtils.isBlank(metricHoleHandlingType))
        {
            MetricHoleHandlingType mhhEnumType = MetricHoleHandlingType.valueOf(metricHoleHandlingType);
            String metricHoleHandlingTypeValue = (mhhEnumType == null) ? metricHoleHandlingType : mhhEnumType.name();
            dto.setMetricHoleHandlingType(metricHoleHandlingTypeValue);
        }
        if (metricTimeRollupType != null)
        {
            MetricTimeRollupType mtrEnum = MetricTimeRollupType.valueOf(metricTimeRollupType);
            String metricTimeRollupTypeValue = (mtrEnum == null) ? metricTimeRollupType : mtrEnum.name();
            dto.setMetricTimeRollupType(metricTimeRollupTypeValue);
        }
        return dto;
    }

    /**
     * The fields are set one by one through the validating setters, so a blank attribute name
     * throws after fieldName is already applied, and a blank metric name throws after all fields
     * but the time rollup type are applied. A null getter chain in the DTO keeps the entity's
     * current one.
     */
    @Override
    protected void doFromDTO(JMXAttributeDefinition dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        this.setFieldName(dto.getFieldName());
        this.setMbeanAttributeName(dto.getMbeanAttributeName());
        this.setMetricAggregatorType(dto.getMetricAggregatorType());
        this.setGetterChain(dto.getGetterChain());
        this.setMetricClusterRollupType(dto.getMetricClusterRollupType());
        this.setMetricHoleHandlingType(dto.getMetricHoleHandlingType());
        this.setMetricName(dto.getMetricName());
        this.setMetricTimeRollupType(dto.getMetricTimeRollupType());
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

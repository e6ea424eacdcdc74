/*
 * Links a config definition, held by the base class, to one metric and records a metric tree root
 * type stored as plain text. The enum setter rejects null and stores the constant's name, while
 * the test-only string setter stores any text. getTreeRootType turns the text back into the enum,
 * giving an absent Optional when it matches no constant.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Represents a {@code MetricConfigMap}, which functions (mostly) as a join
 * table for {@code AConfigDefinitionEntity} classes and {@code MetricEntity}
 * classes.
 */
@Entity
@Table( name = "metric_config_map" )
public class MetricConfigMapEntity extends AConfigDefinitionEntity
{
    /**
     * Ids come from the custom Hibernate generator class named here rather than from the shared
     * sequence table.
     */
    @GenericGenerator( name = "metric_config_map", strategy = "com.appdynamics.metric.query.MetricConfigMapSequence" )
    @GeneratedValue( generator = "metric_config_map" )
    @Id
    private Long id;

    @Column( name = "tree_root_type", nullable = false )
    private String treeRootType;

    /**
     * Loaded eagerly, so reading a map row also loads its metric; the column is not nullable, so a
     * metric must be set before persisting.
     */
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn( name = "metric_id", nullable = false )
    private MetricEntity metric;

    public void setMetric(MetricEntity metric)
    {
        this.metric = metric;
    }

    @VisibleForTesting
    public void setMetricTreeRootType(String treeRootType)
    {
        this.treeRootType = treeRootType;
    }

    public void setMetricTreeRootType(MetricTreeRootType treeRootType)
    {
        if (treeRootType == null)
        {
            throw new IllegalArgumentException("Metric tree root type is not specified");
        }
        this.treeRootType = treeRootType.toString();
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

    public Optional<MetricTreeRootType> getTreeRootType()
    {
        // Example: stored text that names no MetricTreeRootType constant gives Optional.absent()
        // rather than an exception.
        return Enums.getIfPresent(MetricTreeRootType.class, treeRootType);
    }

    public void setTreeRootType(MetricTreeRootType treeRootType)
    {
        this.treeRootType = treeRootType.toString();
    }

    public MetricEntity getMetric()
    {
        return metric;
    }
}

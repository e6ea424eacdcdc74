/*
 * Persists one custom metric definition of an info point. It links the definition to a
 * MetricEntity and owns a method invocation data gatherer config. The time rollup type and metric
 * id are transient and only live in memory between fromDTO or the protobuf path and later
 * processing. setMetric and setMetricTimeRollupType keep the linked metric's time rollup equal to
 * the definition's, resetting its cluster rollup and hole handling to the custom-metric defaults
 * whenever the type changes.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name="info_point_metric_definition")
public class InfoPointMetricDefinitionEntity extends AConfigEntity<InfoPointMetricDefinition>
{
    private static final long serialVersionUID = 1L;

    @Id
    @TableGenerator(
        name="info_point_metric_definition",
        table="sequence",
        pkColumnName="seq_name",
        valueColumnName="seq_value",
        pkColumnValue="info_point_metric_definition",
        allocationSize=1)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="info_point_metric_definition")
    private Long id;

    /**
     * No cascade: the metric is linked, not owned, and must be persisted on its own.
     */
    @OneToOne(fetch=FetchType.LAZY)
    @JoinColumn(name = "metric_id")
    private MetricEntity metric;

    /**
     * Not stored, so after loading only the linked metric supplies the rollup type, through
     * getMetricTimeRollupType's fallback.
     */
    @Transient
    private MetricTimeRollupType metricTimeRollupType;

    /**
     * Not stored; defaults to 0 until setMetricId is called. doToDTO reports the linked metric's
     * id instead.
     */
    @Transient
    private long metricId;

    /**
     * Owned by this definition through cascade ALL. updatable=false keeps the join column fixed
     * after insert.
     */
    @OneToOne(cascade=CascadeType.ALL, optional = true, fetch=FetchType.LAZY)
    @JoinColumn(name="method_invocation_data_gatherer_config_id", nullable = true, updatable = false)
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

    /**
     * Sets the rollup type first so that any linked metric is aligned, then replaces the data
     * gatherer config, then records the transient metric id.
     */
    @Override
    protected void doFromDTO(InfoPointMetricDefinition dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);
        setMetricTimeRollupType(dto.getMetricTimeRollupType());
        setMethodDataTransformer(dto, entityManager);
        setMetricId(dto.getMetricId());
    }

    /**
     * Metric id and rollup are read from the linked metric, not the transient fields. Without a
     * metric the DTO keeps its own defaults for both.
     */
    @Override
    protected InfoPointMetricDefinition doToDTO()
    {
        InfoPointMetricDefinition dto = new InfoPointMetricDefinition();
        super.populate(dto);
        MetricEntity metric = getMetric();
        if (metric != null)
        {
            dto.setMetricId(metric.getId());
            dto.setMetricTimeRollupType(metric.getTimeRollupType());
        }
        MethodInvocationDataGathererConfigEntity methodDataTransformer = getMethodDataTransformer();
        if (methodDataTransformer != null)
        {
            dto.setMethodDataGathererConfig(methodDataTransformer.toDTO());
        }
        return dto;
    }

    public MetricEntity getMetric()
    {
        return metric;
    }

    /**
     * Null is rejected. Once a metric with an id is linked, a replacement with a different or null
     * id is rejected. If the definition has a rollup type, for example SUM, an AVERAGE metric is
     * switched to SUM and given SUM's default cluster rollup and hole handling.
     */
    public void setMetric(MetricEntity metric)
    {
        if (metric == null)
        {
            throw new IllegalArgumentException("Metric is not specified");
        }
        
        if (this.metric != null && this.metric.getId() != null && !this.metric.getId().equals(metric.getId()))
        {
            throw new IllegalArgumentException("You cannot change the metric assigned to this metric definition");
        }

        if (metricTimeRollupType != null && metric.getTimeRollupType() != metricTimeRollupType) {
            metric.setTimeRollupType(metricTimeRollupType);
            // Set default cluster rollup and hole handling for the new time rollup type.
            metric.setClusterRollupType(MetricEntity.getCustomMetricDefaultClusterRollupType(metricTimeRollupType));
            metric.setHoleHandlingType(MetricEntity.getCustomMetricDefaultHoleHandlingType(metricTimeRollupType));
        }

        this.metric = metric;
    }

    /**
     * Clears the assigned metric so that a different metric can be set afterwards.
     */
    public void clearMetric()
    {
        // Bypasses setMetric's guard against changing the linked metric.
        this.metric = null;
    }

    /**
     * The transient value wins. After a reload it is null, so the metric's rollup is returned, or
     * null when no metric is linked.
     */
    public MetricTimeRollupType getMetricTimeRollupType()
    {
        // falls back to the rollup type of the assigned metric
        if (metricTimeRollupType != null) {
            return metricTimeRollupType;
        }
        if (metric != null) {
            return metric.getTimeRollupType();
        }
        return null;
    }

    /**
     * Null and CURRENT are rejected. The event fires before assignment, and a linked metric with a
     * different rollup is realigned with fresh defaults.
     */
    public void setMetricTimeRollupType(MetricTimeRollupType metricTimeRollupType)
    {
        if (metricTimeRollupType == null)
        {
            throw new IllegalArgumentException("Metric time rollup type is not specified");
        }

        // CURRENT rollup type is rejected here.
        if (metricTimeRollupType == MetricTimeRollupType.CURRENT)
        {
            throw new IllegalArgumentException(MetricTimeRollupType.CURRENT + " is not a supported metric time rollup type");
        }

        firePropertyChange("metricTimeRollupType", this.metricTimeRollupType, metricTimeRollupType);
        this.metricTimeRollupType = metricTimeRollupType;

        if (metric != null && metric.getTimeRollupType() != metricTimeRollupType) {
            metric.setTimeRollupType(metricTimeRollupType);
            // Set default cluster rollup and hole handling for the new time rollup type.
            metric.setClusterRollupType(MetricEntity.getCustomMetricDefaultClusterRollupType(metricTimeRollupType));
            metric.setHoleHandlingType(MetricEntity.getCustomMetricDefaultHoleHandlingType(metricTimeRollupType));
        }
    }

    public MethodInvocationDataGathererConfigEntity getMethodDataTransformer() {
        return methodDataTransformer;
    }

    /**
     * A config is required. For a DTO with a non-zero id, a stored definition must keep its data
     * gatherer config id. A new entity is built on each call, and the change event carries the
     * property-change collections of the old and new configs.
     */
    private void setMethodDataTransformer(InfoPointMetricDefinition dto, EntityManager entityManager) throws IllegalObjectStateException
    {
        if (dto.getMethodDataGathererConfig() == null)
        {
            throw new IllegalObjectStateException("method invocation data gatherer config is not specified");
        }

        if (dto.getId() != 0)
        {
            //find existing metric definition for given dto
            InfoPointMetricDefinitionEntity infoPointMetricDefinition = entityManager.find(InfoPointMetricDefinitionEntity.class, dto.getId());
            if (infoPointMetricDefinition != null && !infoPointMetricDefinition.getMethodDataTransformer().getId().equals(dto.getMethodDataGathererConfig().getId()))
            {
                throw new IllegalObjectStateException("method invocation data gatherer config id cannot change");
            }
        }
        MethodInvocationDataGathererConfigEntity methodDataTransformer = new MethodInvocationDataGathererConfigEntity();
        methodDataTransformer.fromDTO(dto.getMethodDataGathererConfig(), entityManager);
        firePropertyChange("methodDataTransformer", this.methodDataTransformer == null ? null : this.methodDataTransformer.getPropertyChanges(), methodDataTransformer.getPropertyChanges());
        this.methodDataTransformer = methodDataTransformer;
    }

    public long getMetricId()
    {
        return metricId;
    }

    /**
     * Plain assignment with no check against the linked metric's id.
     */
    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }
}

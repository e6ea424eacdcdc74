/*
 * Root of a joined-inheritance hierarchy of business transaction entities stored in
 * abusiness_transaction. Ids come one at a time from the sequence table. The entity keeps its SLA
 * as four nullable integer thresholds, a warning and a critical value for average response time
 * and for errors per minute, plus metrics linked through a join table. setSLA flattens an SLA DTO
 * into the four columns, checking each Threshold and turning a failure into
 * IllegalObjectStateException. getSLA builds a new SLA from those columns. Static helpers sort
 * linked metrics by short name into BT, capture-request and extra-request metric types.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.Threshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.bt.ExtraRequestMetricType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Description: Abstract business transaction class which marks a base class for all business transactions
 */
@Entity
@Table(name = "abusiness_transaction")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class ABusinessTransactionEntity<T extends ABusinessTransactionObject> extends AAppConfigEntity<T>
{
    /**
     * With allocationSize=1, each new id reads and advances the row named business_transaction in
     * the sequence table, and no block of ids is reserved.
     */
    @Id
    @TableGenerator(name = "business_transaction", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "business_transaction", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "business_transaction")
    private Long id;

    /**
     * Each threshold column is null whenever its Threshold was absent or not enabled.
     */
    @Column(name = "response_time_warning_threshold", nullable = true)
    private Integer responseTimeWarningThreshold;

    @Column(name = "response_time_critical_threshold", nullable = true)
    private Integer responseTimeCriticalThreshold;

    @Column(name = "errors_warning_threshold", nullable = true)
    private Integer errorsWarningThreshold;

    @Column(name = "errors_critical_threshold", nullable = true)
    private Integer errorsCriticalThreshold;

    /**
     * Starts as an empty ArrayList so that metrics can be added to a new entity. Duplicates are
     * kept.
     */
    @OneToMany
    @JoinTable(name = "abusiness_transaction_metric_mapping",
            joinColumns =
                    @JoinColumn(name = "abusiness_transaction_id"),
            inverseJoinColumns =
                    @JoinColumn(name = "metric_id")
    )
    private Collection<MetricEntity> metrics = new ArrayList<MetricEntity>();

    public ABusinessTransactionEntity()
    {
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

    /**
     * A null SLA clears all four thresholds. Otherwise the response-time pair is written before
     * the errors pair is checked, so an invalid errors threshold leaves the new response-time
     * values in place when the exception is thrown.
     */
    public void setSLA(SLA sla) throws IllegalObjectStateException
    {
        if (sla == null)
        {
            setARTThreashold(null);
            setErrorsThreshold(null);
        }
        else
        {
            // The IllegalArgumentException that either helper throws for an invalid Threshold is
            // wrapped in the checked IllegalObjectStateException.
            try
            {
                setARTThreashold(sla.getAverageResponseTimeThreshold());
                setErrorsThreshold(sla.getErrorsPerMinuteThreshold());
            }
            catch (IllegalArgumentException ile)
            {
                throw new IllegalObjectStateException(ile);
            }
        }
    }

    /**
     * A null Threshold clears both values, and an invalid one throws with the transaction name.
     * Otherwise each value is copied only if enabled: warning enabled at 5 with critical disabled
     * gives errorsWarningThreshold 5 and errorsCriticalThreshold null.
     */
    private void setErrorsThreshold(Threshold sla)
    {
        if (sla == null)
        {
            errorsCriticalThreshold = null;
            errorsWarningThreshold = null;
        }
        else
        {
            if (!sla.isValid())
            {
                throw new IllegalArgumentException("Errors Critical threshold cannot be less than warning threshold for business transaction " + getName());
            }

            //valid sla so copy the values
            if (sla.isCriticalThresholdEnabled())
            {
                errorsCriticalThreshold = sla.getCriticalThreshold();
            }
            else
            {
                errorsCriticalThreshold = null;
            }

            if (sla.isWarningThresholdEnabled())
            {
                errorsWarningThreshold = sla.getWarningThreshold();
            }
            else
            {
                errorsWarningThreshold = null;
            }
        }
    }

    /**
     * Same rules as setErrorsThreshold, applied to the response-time pair, with its own message.
     */
    private void setARTThreashold(Threshold sla)
    {
        if (sla == null)
        {
            responseTimeCriticalThreshold = null;
            responseTimeWarningThreshold = null;
        }
        else
        {
            if (!sla.isValid())
            {
                throw new IllegalArgumentException("Response Critical time cannot be less than warning time and also cannot take -1 for business transaction " + getName());
            }

            //valid sla so copy the values
            if (sla.isCriticalThresholdEnabled())
            {
                responseTimeCriticalThreshold = sla.getCriticalThreshold();
            }
            else
            {
                responseTimeCriticalThreshold = null;
            }

            if (sla.isWarningThresholdEnabled())
            {
                responseTimeWarningThreshold = sla.getWarningThreshold();
            }
            else
            {
                responseTimeWarningThreshold = null;
            }
        }
    }

    public Integer getResponseTimeWarningThreshold()
    {
        return responseTimeWarningThreshold;
    }

    public Integer getResponseTimeCriticalThreshold()
    {
        return responseTimeCriticalThreshold;
    }

    public Integer getErrorsWarningThreshold()
    {
        return errorsWarningThreshold;
    }

    public Integer getErrorsCriticalThreshold()
    {
        return errorsCriticalThreshold;
    }

    @Override
    protected void doFromDTO(ABusinessTransactionObject dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // The DTO is cast to T unchecked. The superclass assigns the application before the SLA is
        // applied.
        super.doFromDTO((T) dto, entityManager, AppOrComponentEntityForBatchInsert);
        setSLA(dto.getSla());
    }

    /**
     * Each call builds a new SLA from the stored values, nulls included, so changing the result
     * does not change the entity.
     */
    public SLA getSLA()
    {
        SLA sla = new SLA();
        sla.setAverageResponseTimeThreshold(new Threshold(responseTimeWarningThreshold, responseTimeCriticalThreshold));
        sla.setErrorsPerMinuteThreshold(new Threshold(errorsWarningThreshold, errorsCriticalThreshold));
        return sla;
    }

    /**
     * Returns the live collection, so changes made through it reach the mapped relation.
     */
    public Collection<MetricEntity> getMetrics()
    {
        return metrics;
    }

    public void addMetric(MetricEntity metric)
    {
        metrics.add(metric);
    }

    /**
     * Appends every element. A null argument throws NullPointerException.
     */
    public void addMetrics(Collection<MetricEntity> metrics)
    {
        this.metrics.addAll(metrics);
    }

    /**
     * Returns the id of the first metric whose short name equals the type's metric name, or null
     * if none matches. The type must be non-null.
     */
    public Long getMetricIdOfType(IMetricType type)
    {
        for (MetricEntity m : metrics)
        {
            if (type.getMetricName().equals(m.getShortName()))
            {
                return m.getId();
            }
        }
        return null;
    }

    public Collection<MetricEntity> getCaptureRequestMetrics()
    {
        return getCaptureRequestMetrics(this.metrics);
    }

    /**
     * Builds a new list of the metrics whose short names resolve to a CaptureRequestMetricType,
     * keeping their order.
     */
    public static Collection<MetricEntity> getCaptureRequestMetrics(Collection<MetricEntity> metrics)
    {
        Collection<MetricEntity> captureReqMetrics = new LinkedList<MetricEntity>();
        for (MetricEntity m : metrics)
        {
            if (CaptureRequestMetricType.getTypeByMetricName(m.getShortName()) != null)
            {
                captureReqMetrics.add(m);
            }
        }
        return captureReqMetrics;
    }

    public Collection<MetricEntity> getBTMetrics()
    {
        return getBTMetrics(this.metrics);
    }

    /**
     * Builds a new list of the metrics whose short names resolve to a BTMetricType, keeping their
     * order.
     */
    public static Collection<MetricEntity> getBTMetrics(Collection<MetricEntity> metrics)
    {
        Collection<MetricEntity> btMetrics = new LinkedList<MetricEntity>();
        for (MetricEntity m : metrics)
        {
            if (BTMetricType.getTypeByMetricName(m.getShortName()) != null)
            {
                btMetrics.add(m);
            }
        }
        return btMetrics;
    }

    /**
     * Lookups run in order BT, then capture-request, then extra-request, and the first non-null
     * match wins. If the first two give nothing, the result is whatever the extra-request lookup
     * returns.
     */
    public static IMetricType getMetricType(MetricEntity me)
    {
        IMetricType btMetricType = BTMetricType.getTypeByMetricName(me.getShortName());
        if (btMetricType != null)
        {
            return btMetricType;
        }
        IMetricType snapshotMetricType = CaptureRequestMetricType.getTypeByMetricName(me.getShortName());
        if (snapshotMetricType != null)
        {
            return snapshotMetricType;
        }

        IMetricType extraReqMetricType = ExtraRequestMetricType.getTypeByMetricName(me.getShortName());
        return extraReqMetricType;
    }
}

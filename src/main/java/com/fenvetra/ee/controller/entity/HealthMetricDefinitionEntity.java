/*
 * Persists a health metric definition: a metric from the same application, a warning and a
 * critical threshold, an optional display type and description, and a hash column derived from the
 * name. doFromDTO runs the base conversion, then resolves the metric by id, validates and stores
 * the threshold, and copies the text fields. doToDTO does the reverse and rebuilds a Threshold
 * from the two integer columns. Setting the name always recomputes the hash.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.HealthMetricDefinition;
import com.fenvetra.ee.controller.api.dto.Threshold;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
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
@Table( name = "health_metric_definition")
public class HealthMetricDefinitionEntity extends
		AAppComponentConfigEntity<HealthMetricDefinition> {

	private static final long serialVersionUID = 1L;
	
	// surrogate id of the health metric definition
	@TableGenerator(name = "health_metric_definition", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "health_metric_definition", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "health_metric_definition")
	private Long id;

	// metric to which this health metric is associated with
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "metric_id")
	@ExcludeFromBatchPersist
	private MetricEntity metric;

	// warning threshold value
	@Column(name = "warning_threshold")
	private Integer warningThreshold;
	
	// critical threshold value
	@Column(name = "critical_threshold")
	private Integer criticalThreshold;

	@Column(name = "display_type", nullable=true)
	private String displayType;

	//The user descripition for this health metric
	@Column(nullable=true)
	private String description;
	
	//sha1 of the lower-cased name
	@Column(name = "name_sha1", nullable=false)
	private String sha1OfName;
	
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Set the ID for this health metric definition
	 * 
	 * @param id
	 */
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public MetricEntity getMetric() {
		return metric;
	}

	public Integer getWarningThreshold() {
		return warningThreshold;
	}
	
	public Integer getCriticalThreshold() {
		return criticalThreshold;
	}
	
	public String getSha1OfName() {
		return sha1OfName;
	}

	public void setSha1OfName(String sha1OfName) {
		this.sha1OfName = sha1OfName;
	}

	/**
	 * Recomputes sha1OfName from getName() after the base setter runs, so the hash follows
	 * whatever value the base class stores; setSha1OfName can still overwrite it directly.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		this.sha1OfName  = computeSha1ForStringLowerCase(getName());
	}

	/**
	 * For the health menetric convert the corresponding DTO to hibernate object
	 * 
	 * @param dto
	 * @param entityManager
	 * @throws com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException
	 */
	@Override
	protected void doFromDTO(HealthMetricDefinition dto, EntityManager entityManager, 
				Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// The base conversion comes first: setMetric then checks the metric against
		// getApplicationComponent(), and the threshold error text uses getName(), both read from
		// the base entity.
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		setMetric(dto.getMetricId(), entityManager);
		setThreshould(dto.getThreshold(), entityManager);
		setDescription(dto.getDescription());
		setDisplayType(dto.getDisplayType());
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	protected HealthMetricDefinition doToDTO() {
		HealthMetricDefinition dto = new HealthMetricDefinition();
		super.populate(dto);
		dto.setMetricId(metric.getId());
		dto.setThreshold(getThreshold());
		dto.setDisplayType(this.displayType);
		dto.setDescription(this.description);
		return dto;
	}

	/**
	 * Each call returns a new Threshold built from the two stored columns, so changing it does not
	 * change this entity.
	 */
	public Threshold getThreshold() {
		return new Threshold(warningThreshold, criticalThreshold);
	}

	/**
	 * A null or invalid threshold, or one with either level disabled, throws
	 * IllegalArgumentException; e.g. warning 70 and critical 90, both enabled, stores 70 and 90.
	 * The warning value is written before the critical level is checked, so a disabled critical
	 * level leaves the new warning value in place.
	 */
	private void setThreshould(Threshold threshold, EntityManager entityManager) {
		if (threshold == null){
			throw new IllegalArgumentException("Threshold has to be specified");
		}
		if (!threshold.isValid()){
			throw new IllegalArgumentException("Critical threshold cannot be less than warning threshold for health metric " + this.getName());
		}
		if (threshold.isWarningThresholdEnabled()){
			this.warningThreshold = threshold.getWarningThreshold();
		}
		else{
			throw new IllegalArgumentException("Warning threshold is not specified");
		}
		if (threshold.isCriticalThresholdEnabled()){
			this.criticalThreshold = threshold.getCriticalThreshold();
		}
		else{
			throw new IllegalArgumentException("Critical threshold is not specified");
		}		
	}
	
	/**
	 * Looks the metric up by id, then throws if it is not assigned to the same application as this
	 * component. The field is assigned before that check, so it still holds the rejected metric
	 * when the exception is thrown.
	 */
	private void setMetric(long metricId, EntityManager entityManager){
		this.metric = MetricEntity.getMetricEntityById(entityManager, metricId);
		if (!this.getApplicationComponent().isAssignedToSameApplication(metric)){
			throw new IllegalArgumentException("Invalid metric id:" + metricId + " specified for health metric " + this.getName());
		}
	}
}

/*
 * Maps an InstrumentationPoint DTO onto a persisted entity and back, firing a property-change
 * event for each field it replaces. doFromDTO rebuilds the method definition, custom metric
 * definitions, data gatherer configurations, the apply-to-all flag and then the business
 * transactions, and that order matters because the business transaction step reads the flag just
 * set. Business transaction ownership is checked against the transient application, so
 * setApplication has to be called before doFromDTO. doToDTO reverses the mapping. Default metrics
 * never come from the DTO; they are managed only through their own getter, adder and setter.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;

@Entity
@Table(name = "instrumentation_point")
public class InstrumentationPointEntity extends APropertyChangeAuditingEntity<InstrumentationPoint> {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes each new id take one step of the "instrumentation_point" row in the
	 * shared sequence table.
	 */
	@TableGenerator(name = "instrumentation_point", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "instrumentation_point", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "instrumentation_point")
	private Long id;
	
	/**
	 * The join column is not updatable, which matches setMethodDefinition refusing a different
	 * method definition id once the point is persisted.
	 */
	@OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
	@JoinColumn(name = "method_definition_id", nullable = false, updatable = false)
	private MethodDefinitionEntity methodDefinition;
	
	/**
	 * orphanRemoval deletes definitions dropped from this list, so clearing it and refilling it in
	 * setCustomMetricDefinitions replaces the stored rows.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name="instrumentation_point_info_point_metric_definition_map",
            joinColumns=@JoinColumn(name="instrumentation_point_id"),
            inverseJoinColumns=@JoinColumn(name="info_point_metric_definition_id")
	)
	private List<InfoPointMetricDefinitionEntity> customMetricDefinitions = new ArrayList<InfoPointMetricDefinitionEntity>();
	
	/**
	 * The cascade omits REMOVE and there is no orphanRemoval, so deleting the point or removing a
	 * metric from this list removes only the mapping rows, not the metrics.
	 */
	@OneToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinTable(name="instrumentation_point_metric_mapping",
			joinColumns=@JoinColumn(name="instrumentation_point_id"),
			inverseJoinColumns=@JoinColumn(name="metric_id")
	)
	@ExcludeFromBatchPersist
	private List<MetricEntity> defaultMetrics = new ArrayList<MetricEntity>();

	/**
	 * With orphanRemoval, configurations dropped by setDataGathererConfigurations are deleted from
	 * the database.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name = "instrumentation_point_data_gatherer_configuration_map", 
			joinColumns = @JoinColumn(name = "instrumentation_point_id"), 
			inverseJoinColumns = @JoinColumn(name = "data_gatherer_configuration_id"))
	private Collection<MethodInvocationDataGathererConfigEntity> dataGathererConfigurations = new LinkedList<MethodInvocationDataGathererConfigEntity>();
	
	@Column(name="apply_for_all_transactions", nullable = false)
	private boolean applyForAllTransactions;
	
	/**
	 * There is no cascade, so every business transaction linked here must already exist;
	 * setBusinessTransactions loads each one by id.
	 */
	@ManyToMany
	@JoinTable(name="instrumentation_point_business_transaction_mapping",
            joinColumns=@JoinColumn(name="instrumentation_point_id"),
            inverseJoinColumns=@JoinColumn(name="business_transaction_id")
	)
	private Set<BusinessTransactionEntity> businessTransactions = new HashSet<BusinessTransactionEntity>();

	/**
	 * It is not persisted; it is only the owner that business transaction ids are checked against.
	 */
	private transient ApplicationEntity application;
	
	@Override
	protected void doFromDTO(InstrumentationPoint dto,
			EntityManager entityManager,  Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		setMethodDefinition(dto.getMethodDefinition(),entityManager);
		setCustomMetricDefinitions(dto.getCustomMetricDefinitions(),entityManager);
		setDataGathererConfigurations(dto.getDataGathererConfigurations(), entityManager);
		// The flag must be set before setBusinessTransactions, which returns early when it is
		// true.
		setApplyToAllTransactions(dto.isApplyForAllTransactions());
		setBusinessTransactions(dto.getBusinessTransactionIds(),entityManager, AppOrComponentEntityForBatchInsert);
	}
	
	private void setDataGathererConfigurations(
			MethodInvocationDataGathererConfig[] dtos,
			EntityManager entityManager) throws IllegalObjectStateException {
		// The old configurations are cleared and all converted ones are added, so the DTO array
		// fully replaces the collection.
		this.dataGathererConfigurations.clear();
		Collection<MethodInvocationDataGathererConfigEntity> methodInvocationDataGathererConfigEntities = MethodInvocationDataGathererConfigEntity.fromDTOs(dtos, false, entityManager);
		for(MethodInvocationDataGathererConfigEntity mEntity : methodInvocationDataGathererConfigEntities ) {
			// One event is fired per new configuration, with a null old value, since the removed
			// ones are not reported individually.
			firePropertyChange("methodInvocationDataGathererConfigEntity", null, mEntity.getPropertyChanges());
		}
		this.dataGathererConfigurations.addAll(methodInvocationDataGathererConfigEntities);
	}

	private void setMethodDefinition(POJOMethodDefinition dto, EntityManager entityManager) throws IllegalObjectStateException {
		if(dto == null) {
			throw new IllegalObjectStateException("method definition is not specified");
		}
		
		// an already persisted instrumentation point keeps its method definition
		if(id != null) {
			InstrumentationPointEntity infoPoint = entityManager.find(InstrumentationPointEntity.class, id);
			// make sure the id is same
			if(!infoPoint.getMethodDefinition().getId().equals(dto.getId())) {
				throw new IllegalObjectStateException("method definition id cannot change");
			}
		}
		// A fresh MethodDefinitionEntity is built on every call, and the change event carries the
		// old and new property-change sets rather than the entities.
		MethodDefinitionEntity methodDefinition = new MethodDefinitionEntity();
		methodDefinition.fromDTO(dto, entityManager);
		firePropertyChange("methodDefinition", this.methodDefinition == null ? null : this.methodDefinition.getPropertyChanges(), methodDefinition.getPropertyChanges());
		this.methodDefinition = methodDefinition;
	}
	
	public MethodDefinitionEntity getMethodDefinition() {
		return methodDefinition;
	}
	
	private void setCustomMetricDefinitions(InfoPointMetricDefinition[] dtos, EntityManager entityManager) throws IllegalObjectStateException {
		
		// Clearing happens before the early return, so a null or empty array removes every custom
		// metric definition.
		customMetricDefinitions.clear();
		if(dtos == null || dtos.length == 0) {
			return;
		}
		Set<String> defaultMetricNames = BTMetricType.getBTMetricNames();
		Set<String> uniqueInfoPointMetricDefNames = new HashSet<String>();
		for(InfoPointMetricDefinition dto : dtos) {
			// Set.add returns false for a name already seen, so with DTOs named "a", "b", "a" the
			// third one throws.
			if(!uniqueInfoPointMetricDefNames.add(dto.getName())) {
				throw new IllegalObjectStateException("Metric Definition [" + dto.getName() + "] already present");
			}
			// Names returned by BTMetricType.getBTMetricNames are rejected, so a custom metric
			// cannot share a name with a default metric.
			if(defaultMetricNames.contains(dto.getName())) {
				throw new IllegalObjectStateException("Metric Definition name [" + dto.getName() + "] " +
			        "is not permitted since it is reserved for a default metric");
			}
			InfoPointMetricDefinitionEntity metricDefinition = new InfoPointMetricDefinitionEntity();
			metricDefinition.fromDTO(dto, entityManager);
			firePropertyChange("metricDefinition", null, metricDefinition.getPropertyChanges());
			addCustomMetricDefinition(metricDefinition);
		}
	}

	public List<MetricEntity> getDefaultMetrics() {
		return defaultMetrics;
	}
		
	/**
	 * Null is rejected here, unlike setDefaultMetrics, which stores whatever list it is given.
	 */
	public void addDefaultMetric(MetricEntity metric) {
		if(metric == null) {
			throw new IllegalArgumentException("metric is null");
		}
		defaultMetrics.add(metric);
	}
	
	/**
	 * The list reference itself is replaced, so later addDefaultMetric calls modify the caller's
	 * list.
	 */
	public void setDefaultMetrics(List<MetricEntity> defaultMetrics) {
		this.defaultMetrics = defaultMetrics;
	}

	private void addCustomMetricDefinition(InfoPointMetricDefinitionEntity customMetricDefinition) {
		if(customMetricDefinition == null) {
			throw new IllegalArgumentException("custom metric definition is not specified");
		}
		customMetricDefinitions.add(customMetricDefinition);
	}
	
	private void setApplyToAllTransactions(boolean applyToAllTransactions) {
		// The event fires before assignment so that it reports the previous value as old.
		firePropertyChange("applyForAllTransactions", this.applyForAllTransactions, applyToAllTransactions);
		this.applyForAllTransactions = applyToAllTransactions;
	}
	
	private void setBusinessTransactions(long[] businessTransactionIds, EntityManager entityManager,Optional AppOrComponentEntityForBatchInsert) {
		// Clearing first means apply-to-all or an empty id array leaves the point with no linked
		// business transactions.
		businessTransactions.clear();
		if (AppOrComponentEntityForBatchInsert.isPresent())
		{
		}
		if(applyForAllTransactions) {
			return;
		}
		if(ArrayUtils.isEmpty(businessTransactionIds)) {
			return;
		}
		// Each id must resolve to an existing business transaction owned by the application set
		// through setApplication, otherwise IllegalArgumentException is thrown.
		for(long businessTransactionId : businessTransactionIds) {
			// ensure that the id is valid
			BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, businessTransactionId);
			if(bt == null)  {
				throw new IllegalArgumentException("Invalid business transaction id:" + businessTransactionId);
			}
			// ensure that the id belongs to this application only
			if(!bt.getApplication().equals(application)) {
				throw new IllegalArgumentException("Business transaction id:"+ businessTransactionId + " does not belong to the " + application.getName());
			}
			businessTransactions.add(bt);
		}
	}
	
	@Override
	protected InstrumentationPoint doToDTO() {
		InstrumentationPoint dto = new InstrumentationPoint();
		dto.setId(id);
		dto.setMethodDefinition(methodDefinition.toDTO());
		dto.setApplyForAllTransactions(applyForAllTransactions);
		// When applyForAllTransactions is true the set is empty, so the DTO gets no ids.
		dto.setBusinessTransactionIds(AEntity.getIds(businessTransactions));
		dto.setCustomMetricDefinitions(AEntity.toDTOs(customMetricDefinitions,InfoPointMetricDefinition.class));
		dto.setDataGathererConfigurations(AEntity.toDTOs(dataGathererConfigurations, MethodInvocationDataGathererConfig.class));
		return dto;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Collection<InfoPointMetricDefinitionEntity> getCustomMetricDefinitions() {
		return customMetricDefinitions;
	}
	
	/**
	 * The search by name is delegated to the shared AConfigEntity helper over the custom
	 * definitions list.
	 */
	public InfoPointMetricDefinitionEntity getCustomMetricDefinitionByName(String name) {
		return AConfigEntity.getAConfigEntityByName(customMetricDefinitions, name);
	}
	
	/**
	 * A linear scan that returns the first default metric whose short name equals the argument, or
	 * null if none does.
	 */
	public MetricEntity getDefaultMetricByShortName(String shortName) {
		for(MetricEntity defaultMetric : defaultMetrics) {
			if(defaultMetric.getShortName().equals(shortName)) {
				return defaultMetric;
			}
		}
		return null;
	}
	
	/**
	 * It is package-private, so only code in this package can set the application that business
	 * transaction ownership is checked against.
	 */
	void setApplication(ApplicationEntity application) {
		this.application = application;
	}
}

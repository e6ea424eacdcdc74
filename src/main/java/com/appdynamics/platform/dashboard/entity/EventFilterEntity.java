/*
 * Maps an event filter to the event_filter table and converts it to and from an
 * EventStreamItemFilter DTO for the audited entity base class. doToDTO reads each stored part
 * through its getter, and doFromDTO writes each part through a setter that first drops ids whose
 * target rows no longer exist. Every setter that changes a filtered part passes the old and new
 * values to firePropertyChange before or around the change, so audit entries see both states. Ids
 * of business transactions, applications, tiers, nodes and errors are kept as ordered id lists,
 * while policies, event types and custom filters are mapped as related entities.
 */
package com.appdynamics.platform.dashboard.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.APropertyChangeAuditingEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.EventTypeEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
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
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Table(name = "event_filter")
public class EventFilterEntity extends APropertyChangeAuditingEntity<EventStreamItemFilter> {

	private static final Logger logger = Logger.getLogger(EventFilterEntity.class
			.getName());
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The table generator uses allocationSize 1, so each new id is taken from the "event_filter"
	 * row of the sequence table with no block of ids reserved ahead.
	 */
	@Id
	@TableGenerator(name = "event_filter", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "event_filter", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "event_filter")
	private Long id;
	
	/**
	 * With CascadeType.ALL and DELETE_ORPHAN, event type rows are saved with this filter, and rows
	 * dropped from the collection are treated as orphans; setEventTypesList therefore clears and
	 * refills this same collection instead of replacing it.
	 */
	@OneToMany
	@Cascade({ CascadeType.ALL, CascadeType.DELETE_ORPHAN })
	@JoinTable(name = "event_filter_type_mapping", joinColumns = @JoinColumn(name = "event_filter_id"), inverseJoinColumns = @JoinColumn(name = "event_type_id"))
	private final Collection<EventTypeEntity> eventTypesList = new ArrayList<>();

	@ManyToMany
	@JoinTable(name = "event_filter_policy_mapping", joinColumns = @JoinColumn(name = "event_filter_id"), inverseJoinColumns = @JoinColumn(name = "policy_id"))
	private final List<PolicyEntity> policies = new ArrayList<>();

	/**
	 * There is no initializer, so this list is null until doFromDTO receives a non-null array or
	 * setMissingEntities is called; doToDTO checks for null.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_missing_entities", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<EntityUniqueIdentifierEntityComponent> missingEntities;
	
	/**
	 * Neither doToDTO nor doFromDTO reads or writes this flag, so it changes only through
	 * setAllEvents.
	 */
	@Column(name = "all_events", nullable = true)
	private boolean allEvents;

	/**
	 * Orphan removal deletes custom filter rows that leave this collection, which is why the
	 * Collection setter empties and refills it in place.
	 */
	@OneToMany(cascade = javax.persistence.CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name = "event_filter_custom_filter_mapping", joinColumns = @JoinColumn(name = "event_filter_id"), inverseJoinColumns = @JoinColumn(name = "custom_event_filter_id"))
	private Collection<CustomEventFilterEntity> customEventFilters = new ArrayList<>();

    /**
     * Stores the experiences as enum names joined by commas, or null when there are none; see
     * getRequestExperiences and setRequestExperiences.
     */
    @Column(name = "request_experience")
	private String requestExperiences;

	/**
	 * The order column keeps the ids in the order they were set; the four id lists below follow
	 * the same pattern.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_bt_mapping", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@Column(name = "business_transaction_id", nullable = false)
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<Long> businessTransactionIds = new ArrayList<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_application_mapping", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@Column(name = "application_id", nullable = false)
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<Long> applicationIds = new ArrayList<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_component_mapping", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@Column(name = "application_component_id", nullable = false)
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<Long> applicationComponentIds = new ArrayList<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_node_mapping", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@Column(name = "application_component_node_id", nullable = false)
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<Long> applicationComponentNodeIds = new ArrayList<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "event_filter_error_mapping", joinColumns = @JoinColumn(name = "event_filter_id", nullable = false))
	@Column(name = "error_id", nullable = false)
	@OrderColumn(name = "event_filter_ordinal", nullable = false)
	private List<Long> errorIds = new ArrayList<>();

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	protected EventStreamItemFilter doToDTO() {
		EventStreamItemFilter dto = new EventStreamItemFilter();
		// An unsaved filter has a null id and is reported as 0.
		dto.setId((this.id == null) ? 0L : this.id.longValue());
		dto.setVersion(getVersion());
        dto.setPolicyIds(getPolicies());
        dto.setEventTypeWrappers(getEventTypesList());
        dto.setRequestExperiences(getRequestExperiences());

		CustomEventFilter[] customEventFilters = getCustomEventFilters();
		dto.setCustomEventFilters(customEventFilters);

		// Every wrapper whose event type equals EventType.CUSTOM's name gets the same
		// customEventFilters array that is set on the DTO itself.
		if (dto.getEventTypeWrappers() != null) {
			for (EventNotificationTypeWrapper wrapper : dto.getEventTypeWrappers()) {
				if (wrapper.getEventType().equals(EventType.CUSTOM.name())) {
					wrapper.setCustomFilters(customEventFilters);
				}
			}
		}
        dto.setBusinessTransactionIds(getBusinessTransactionIds());
		dto.setApplicationIds(getApplicationIds());
		dto.setApplicationComponentIds(getApplicationComponentIds());
		dto.setApplicationComponentNodeIds(getApplicationComponentNodeIds());
		dto.setErrorIDs(getErrorIds());
        // This call runs only after the event type wrappers, request experiences and id arrays
        // have been set on dto.
        dto.setupBooleanFlagsFromEventTypesAndUserExperiences();
		// When missingEntities is null, the DTO's missing entities are left unset rather than set
		// to an empty array.
		if (this.missingEntities != null) {
			EntityUniqueIdentifier[] missingEntitiesArray = new EntityUniqueIdentifier[this.missingEntities.size()];
			int i = 0;
			for (EntityUniqueIdentifierEntityComponent missingEntity : this.missingEntities) {
				missingEntitiesArray[(i++)] = missingEntity.doToDTO();
			}
			dto.setMissingEntities(missingEntitiesArray);
		}
		
		return dto;
	}

	@Override
	protected void doFromDTO(EventStreamItemFilter dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // This call changes the incoming dto before its event types and request experiences are
        // read below, so it must stay first.
        dto.setupEventTypesAndUserExperiencesFromBooleans();
        setVersion(dto.getVersion());
        // Each id-based setter below looks up every id with entityManager and drops ids that no
        // longer exist, so the stored filter can hold fewer entries than the DTO sent.
        setPolicies(dto.getPolicyIds(), entityManager);
		setEventTypesList(dto.getEventTypeWrappers());
        setRequestExperiences(dto.getRequestExperiences());
		
		setCustomEventFilters(dto.getCustomEventFilters(), entityManager);

		setBusinessTransactionIds(dto.getBusinessTransactionIds(), entityManager);
		setApplicationIds(dto.getApplicationIds(), entityManager);
		setApplicationComponentIds(dto.getApplicationComponentIds(), entityManager);
		setApplicationComponentNodeIds(dto.getApplicationComponentNodeIds(), entityManager);
		setErrorIds(dto.getErrorIDs(), entityManager);
		EntityUniqueIdentifier[] missingEntitiesArray = dto.getMissingEntities();
		// A null array leaves the current missingEntities untouched; a non-null array replaces the
		// list completely.
		if (missingEntitiesArray != null) {
			this.missingEntities = new ArrayList<>(missingEntitiesArray.length);
			for (EntityUniqueIdentifier aMissingEntitiesArray : missingEntitiesArray) {
				EntityUniqueIdentifierEntityComponent missingEntity = new EntityUniqueIdentifierEntityComponent();
				missingEntity.doFromDTO(aMissingEntitiesArray, entityManager);
				this.missingEntities.add(missingEntity);
			}
		}

	}

	/**
	 * The given list is stored as is, and the event fires before the field changes so the old list
	 * is still available; the other four List setters work the same way.
	 */
	public void setBusinessTransactionIds(List<Long> businessTransactionIds) {
        this.firePropertyChange("businessTransactionIds", this.businessTransactionIds, businessTransactionIds);
		this.businessTransactionIds = businessTransactionIds;
	}

	public void setApplicationIds(List<Long> applicationIds) {
        this.firePropertyChange("applicationIds", this.applicationIds, applicationIds);

		this.applicationIds = applicationIds;
	}

	public void setApplicationComponentIds(List<Long> applicationComponentIds) {
        this.firePropertyChange("applicationComponentIds", this.applicationComponentIds, applicationComponentIds);

		this.applicationComponentIds = applicationComponentIds;
	}

	public void setApplicationComponentNodeIds(List<Long> applicationComponentNodeIds) {
        this.firePropertyChange("applicationComponentNodeIds", this.applicationComponentNodeIds, applicationComponentNodeIds);

		this.applicationComponentNodeIds = applicationComponentNodeIds;
	}

	public void setErrorIds(List<Long> errorIds) {
        this.firePropertyChange("errorIds", this.errorIds, errorIds);

		this.errorIds = errorIds;
	}

	public long[] getBusinessTransactionIds() {
		return listToArray(this.businessTransactionIds);
	}

	/**
	 * Null or empty input stores an empty list, not null; duplicate ids are kept. For example, {5,
	 * 7} where only id 5 exists stores [5] and logs one warning for 7.
	 */
	public void setBusinessTransactionIds(long[] btIds, EntityManager entityManager) {
		List<Long> newIds = new ArrayList<>();
		if ((btIds != null) && (btIds.length > 0)) {
			for (long btId : btIds) {
				ABusinessTransactionEntity btEntity = entityManager.find( ABusinessTransactionEntity.class, Long.valueOf(btId));
				if (btEntity == null) {
					logger.warning("Business Transaction with id " + btId + " no longer exists. It will be skipped from the filter");
				} else {
					newIds.add(Long.valueOf(btId));
				}
			}
		}
		setBusinessTransactionIds(newIds);
	}

	public long[] getApplicationIds() {
		return listToArray(this.applicationIds);
	}

	public void setApplicationIds(long[] applicationIds, EntityManager entityManager) {
		List<Long> newIds = new ArrayList<>();
		if ((applicationIds != null) && (applicationIds.length > 0)) {
			for (long applicationId : applicationIds) {
				ApplicationEntity applicationEntity = entityManager.find(
						ApplicationEntity.class,
						Long.valueOf(applicationId));
				if (applicationEntity == null) {
					logger.warning("Application with id " + applicationId + " no longer exists. It will be skipped from the filter");
				} else {
					newIds.add(Long.valueOf(applicationId));
				}
			}
		}
		setApplicationIds(newIds);
	}

	public long[] getApplicationComponentIds() {
		return listToArray(this.applicationComponentIds);
	}

	public void setApplicationComponentIds(long[] componentIds, EntityManager entityManager) {
		List<Long> newIds = new ArrayList<>();
		if ((componentIds != null) && (componentIds.length > 0)) {
			for (long componentId : componentIds) {
				ApplicationComponentEntity componentEntity = entityManager.find(ApplicationComponentEntity.class, Long.valueOf(componentId));
				if (componentEntity == null) {
					logger.warning("Tier with id " + componentId + " no longer exists. It will be skipped from the filter.");
				} else {
					newIds.add(Long.valueOf(componentId));
				}
			}
		}
		setApplicationComponentIds(newIds);
	}

	public long[] getApplicationComponentNodeIds() {
		return listToArray(this.applicationComponentNodeIds);
	}

	public void setApplicationComponentNodeIds(long[] nodeIds, EntityManager entityManager) {
		List<Long> newIds = new ArrayList<>();
		if ((nodeIds != null) && (nodeIds.length > 0)) {
			for (long nodeId : nodeIds) {
				ApplicationComponentNodeEntity nodeEntity = entityManager.find(
						ApplicationComponentNodeEntity.class,
						Long.valueOf(nodeId));
				if (nodeEntity == null) {
					logger.warning("Node with id " + nodeId + " no longer exists. It will be skipped from the filter.");
				} else {
					newIds.add(Long.valueOf(nodeId));
				}
			}
		}
		setApplicationComponentNodeIds(newIds);
	}

	public long[] getErrorIds() {
		return listToArray(this.errorIds);
	}

	public void setErrorIds(long[] errorIds, EntityManager entityManager) {
		List<Long> newIds = new ArrayList<>();
		if ((errorIds != null) && (errorIds.length > 0)) {
			for (long errorId : errorIds) {
				ApplicationDiagnosticDataEntity errorEntity = entityManager.find(
						ApplicationDiagnosticDataEntity.class,
						Long.valueOf(errorId));
				if (errorEntity == null) {
					logger.warning("Error with id " + errorId + " no longer exists. It will be skipped from the filter.");
				} else {
					newIds.add(Long.valueOf(errorId));
				}
			}
		}
		setErrorIds(newIds);
	}

	/**
	 * Copies the non-null elements into a primitive array in list order; a null or empty list
	 * gives an empty array. For example, [3, null, 9] gives {3, 9}.
	 */
	private static long[] listToArray(List<Long> idList) {
		List<Long> scrubbedList = new ArrayList<>();
		if ((idList != null) && (idList.size() > 0)) {
			for (Long id : idList) {
				if (id != null) {
					scrubbedList.add(id);
				}
			}
		}

		int size = scrubbedList.size();
		long[] result = new long[size];
		for (int i = 0; i < size; i++) {
			result[i] = scrubbedList.get(i).longValue();
		}

		return result;
	}

	/**
	 * Each entity is converted with toDTO, in the collection's iteration order, so a new array is
	 * built on each call.
	 */
	public CustomEventFilter[] getCustomEventFilters() {
        CustomEventFilter[] result;
		if (customEventFilters.isEmpty()) {
			result = new CustomEventFilter[0];
		} else {
			result = new CustomEventFilter[customEventFilters.size()];
			int i = 0;
			for (CustomEventFilterEntity customEventFilterEntity : customEventFilters) {
				CustomEventFilter customEventFilter = customEventFilterEntity.toDTO();
				result[i] = customEventFilter;
				i++;
			}
		}
		return result;
	}

	/**
	 * The old and new contents are captured as toString lists before clear, because clearing first
	 * would lose the old state; the argument must not be null since it is streamed.
	 */
	public void setCustomEventFilters(Collection<CustomEventFilterEntity> customEventFilters) {
		List<String> oldCustomEventFilters = this.customEventFilters.stream().map(CustomEventFilterEntity::toString)
				.collect(Collectors.toList());
		List<String> newCustomEventFilters = customEventFilters.stream().map(CustomEventFilterEntity::toString)
				.collect(Collectors.toList());
		firePropertyChange("customEventFilters", AuditLogHelper.convertCollectionToArray(oldCustomEventFilters),
                AuditLogHelper.convertCollectionToArray(newCustomEventFilters));
		// The field keeps its collection instance and only its contents change, which is how
		// orphan removal detects the entities that were dropped.
		this.customEventFilters.clear();
        this.customEventFilters.addAll(customEventFilters);
	}

	/**
	 * A null array clears all custom filters; each DTO becomes a new entity through doFromDTO with
	 * no batch-insert entity.
	 */
	public void setCustomEventFilters(CustomEventFilter[] properties, EntityManager em) throws IllegalObjectStateException {
		List<CustomEventFilterEntity> newCustomFilters = new ArrayList<>();
		if (properties != null) {
			for (CustomEventFilter customEventFilter : properties) {
				CustomEventFilterEntity customEventFilterEntity = new CustomEventFilterEntity();
				customEventFilterEntity.doFromDTO(customEventFilter, em, Optional.absent());
				newCustomFilters.add(customEventFilterEntity);
			}
		}
		setCustomEventFilters(newCustomFilters);
	}

	public RequestUserExperience[] getRequestExperiences() {
		// Null or empty storage gives an empty array.
		if (StringUtils.isEmpty(requestExperiences)) {
			return new RequestUserExperience[0];
		}
		String[] experiences = requestExperiences.split(",");
		RequestUserExperience[] requestUserExperiences = new RequestUserExperience[experiences.length];
		for (int i = 0; i < requestUserExperiences.length; i++) {
		    // RequestUserExperience.valueOf throws IllegalArgumentException if a stored name
		    // matches no constant.
		    requestUserExperiences[i] = RequestUserExperience.valueOf(experiences[i]);
		}
		return requestUserExperiences;
	}

	/**
	 * Builds the comma-joined form of the enum names; null or an empty array stores null. For two
	 * values the builder holds "FIRST,SECOND," and the trailing comma is removed, giving
	 * "FIRST,SECOND".
	 */
	public void setRequestExperiences(RequestUserExperience[] requestExperiences) {
		String newRequestExperiences = null;
		if (requestExperiences != null && requestExperiences.length > 0) {
            StringBuilder strBuilder = new StringBuilder();
		    for (RequestUserExperience userExperience : requestExperiences) {
                strBuilder.append(userExperience.name()).append(",");
            }
            strBuilder.deleteCharAt(strBuilder.length() - 1);
		    newRequestExperiences = strBuilder.toString();
        }

		// The event fires on every call, whether or not the stored text changes.
		firePropertyChange("requestExperiences", this.requestExperiences, newRequestExperiences);

		this.requestExperiences = newRequestExperiences;
	}

	public EventNotificationTypeWrapper[] getEventTypesList() {
		// Each stored entity is converted with toDTO; an empty collection gives an empty array.
		if (eventTypesList.isEmpty()) {
			return new EventNotificationTypeWrapper[0];
		}
		List<EventNotificationTypeWrapper> wrappers = new ArrayList<>();
		for (EventTypeEntity entity : eventTypesList) {
			wrappers.add(entity.toDTO());
		}
		return wrappers.toArray(new EventNotificationTypeWrapper[wrappers.size()]);
	}

	public void setEventTypesList(EventNotificationTypeWrapper[] dtos) throws IllegalObjectStateException {
		// The old state is captured as toString values before the collection is cleared.
		List<String> oldTypesList = eventTypesList.stream().map(EventTypeEntity::toString)
				.collect(Collectors.toList());
		eventTypesList.clear();

		if (!ArrayUtils.isEmpty(dtos)) {
			for (EventNotificationTypeWrapper dto : dtos) {
				// New entities copy only the event type and subtype from each wrapper; any other
				// wrapper data, such as custom filters, is not stored here.
				EventTypeEntity entity = new EventTypeEntity();
				entity.setEventType(dto.getEventType());
				entity.setSubType(dto.getSubType());
				eventTypesList.add(entity);
			}
		}

		List<String> newTypesList = eventTypesList.stream().map(EventTypeEntity::toString)
				.collect(Collectors.toList());
		// Unlike policies and custom filters, the old and new values are passed as lists, not
		// converted through AuditLogHelper.
		firePropertyChange("eventTypesList", oldTypesList, newTypesList);
	}

	/**
	 * Returns policy ids in list order; no policies gives an empty array.
	 */
	public long[] getPolicies() {
		List<Long> policyIds = new ArrayList<>();
		if (policies.isEmpty()) {
			return new long[0];
		}
		for (PolicyEntity policy : policies) {
			policyIds.add(policy.getId());
		}
		Long[] retIds = policyIds.toArray(new Long[policyIds.size()]);
		return ArrayUtils.toPrimitive(retIds);
	}

	public void setPolicies(long[] policyIds, EntityManager entityManager) throws IllegalObjectStateException {
		// Audits by policy name rather than id, so the old names are read before the list is
		// cleared.
		List<String> oldPolicies = policies.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		policies.clear();

		if (!ArrayUtils.isEmpty(policyIds)) {
			for (long policyId : policyIds) {
				// Ids with no matching PolicyEntity are logged and skipped, so only policies that
				// exist are linked.
				PolicyEntity policy = entityManager.find(PolicyEntity.class, Long.valueOf(policyId));
				if (policy == null) {
					logger.warning("Policy with id " + policyId + " no longer exists. It will be skipped from the filter.");
				} else {
					policies.add(policy);
				}
			}
		}

		List<String> newPolicies = policies.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		firePropertyChange("policies", AuditLogHelper.convertCollectionToArray(oldPolicies),
                AuditLogHelper.convertCollectionToArray(newPolicies));
	}
	
	/**
	 * Returns the live list, which can be null.
	 */
	public List<EntityUniqueIdentifierEntityComponent> getMissingEntities() {
		return this.missingEntities;
	}

	public void setMissingEntities(List<EntityUniqueIdentifierEntityComponent> missingEntities) {
		this.missingEntities = missingEntities;
	}

	public void setAllEvents(boolean allEvents) {
		this.allEvents = allEvents;
	}

	public boolean isAllEvents() {
		return this.allEvents;
	}

}

/*
 * Persists one event reactor: the application entities it watches, the event filter it applies,
 * the actions it runs, plus its type, enabled flag, per-minute batching, duration and the
 * identities that created and last changed it. doFromDTO copies an EventReactor DTO into the
 * entity through the setters, and doToDTO builds a fresh DTO back from the stored fields. Most
 * setters report the change with firePropertyChange before storing the value. The call order
 * matters: duration must be set before the action wrappers, because each action is checked against
 * the current duration.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.platform.dashboard.entity.EventFilterEntity;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventReactorType;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.SMSAction;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;

/**
 * Entity class to store Event Reactors.
 */
@Entity
@Table(name = "event_reactor")
@MappedEntityType(EntityType.EVENT_REACTOR)
public class EventReactorEntity extends AAppConfigEntity<EventReactor> {

    private static final long serialVersionUID = 1L;
    /**
     * The id comes from the "event_reactor" row of the shared "sequence" table; allocationSize 1
     * means one id is reserved per fetch.
     */
    @TableGenerator(
            name = "event_reactor",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "event_reactor",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "event_reactor")
    private Long id;
    /**
     * These entities can be application or any other entity on which you can define a policy
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "event_reactor_affected_mapping", joinColumns = {@JoinColumn(name = "event_reactor_id")}, inverseJoinColumns = {@JoinColumn(name = "affected_id")})
    private Collection<APolicyAffectedMatchCriteriaEntity> affectedEntities = new ArrayList<APolicyAffectedMatchCriteriaEntity>();
    /**
     * Owned action wrappers; because of delete-orphan, a wrapper removed from this collection is
     * deleted rather than just unlinked.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "event_reactor_action_mapping", joinColumns = {@JoinColumn(name = "event_reactor_id")}, inverseJoinColumns = {@JoinColumn(name = "action_id")})
    private Collection<ActionExecutionWrapperEntity> actionWrappers = new ArrayList<ActionExecutionWrapperEntity>();
    /**
     * Loaded lazily and owned by this reactor; replacing or dropping the filter deletes the old
     * row through delete-orphan.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "event_filter_id")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private EventFilterEntity eventFilter;
    /**
     * Stored as the EventReactorType constant name and turned back into the enum by
     * getReactorType.
     */
    @Column(name = "reactor_type", nullable = false)
    private String reactorType;
    @Column(name = "enabled", nullable = false)
    private boolean enabled;
    //To batch the individual action groups for an event reactor type together.
    @Column(name = "batch_actions_per_minute", nullable = false)
    private boolean batchActionsPerMinute = true;

    /**
     * Digest length in minutes; setDurationInMin keeps it at 1 or more, and any value above 1
     * limits the allowed actions to email and SMS.
     */
    @Column(name = "duration_min", nullable = false)
    private int durationInMin;

    /**
     * Loaded lazily; it is set only through the setters below, which ignore null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by_id")
    private IdentityEntity createdBy;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modified_by_id")
    private IdentityEntity modifiedBy;

    /**
     * Maps each criteria DTO class to the entity class that stores it; setAffectedEntities looks
     * entries up by the exact runtime class of each DTO, so subclasses need their own entry.
     */
    private static Map<Class<? extends APolicyAffectedEntityMatchCriteria>, Class<? extends APolicyAffectedMatchCriteriaEntity>> typeVsCriteriaEntityClass;

    /**
     * Static block to initialize the typeVsCriteriaEntityClass map.
     */
    static {
        Map<Class<? extends APolicyAffectedEntityMatchCriteria>, Class<? extends APolicyAffectedMatchCriteriaEntity>> map = new HashMap();
        map.put(BTAffectedEntityMatchCriteria.class, BTAffectedMatchCriteriaEntity.class);
        map.put(ErrorsAffectedEntityMatchCriteria.class, ErrorsAffectedMatchCriteriaEntity.class);
        map.put(InfrastructureAffectedEntityMatchCriteria.class, InfrastructureAffectedMatchCriteriaEntity.class);
        map.put(JMXAffectedEntityMatchCriteria.class, JMXAffectedMatchCriteriaEntity.class);
        map.put(OtherAffectedEntityMatchCriteria.class, OtherAffectedEntityMatchCriteriaEntity.class);
        map.put(OverallAffectedEntityMatchCriteria.class, OverallAffectedMatchCriteriaEntity.class);
        map.put(ApplicationDiagnosticDataMatchCriteria.class, ADDAffectedMatchCriteriaEntity.class);
        map.put(BackendAffectedEntityMatchCriteria.class, BackendAffectedEntityMatchCriteriaEntity.class);
        map.put(DBServerAffectedEntityMatchCriteria.class, DBServerAffectedEntityMatchCriteriaEntity.class);
        map.put(InfoPointAffectedEntityMatchCriteria.class, InfoPointAffectedEntityMatchCriteriaEntity.class);
        map.put(SimAffectedEntityMatchCriteria.class, SimAffectedEntityMatchCriteriaEntity.class);
        map.put(MobileApplicationEntityMatchCriteria.class, MobileApplicationEntityMatchCriteriaEntity.class);
        // Wrapped read-only after filling so the lookup cannot change once the class is loaded.
        typeVsCriteriaEntityClass = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the createdBy entity of the controller entity
     *
     * @return createdBy entity of the controller entity
     */
    public IdentityEntity getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the createdBy entity of the controller entity
     *
     * @param createdBy entity of the controller entity
     */
    public void setCreatedBy(IdentityEntity createdBy) {
        // A null argument leaves the current creator in place rather than clearing it.
        if (createdBy == null) {
            return;
        }
        this.createdBy = createdBy;
    }


    /**
     * Sets the createdBy entity of the controller entity
     *
     * @param createdBy entity of the controller entity
     */
    public void setCreatedBy(Identity createdBy, EntityManager entityManager) {
        if (createdBy == null) {
            return;
        }

        // Only the DTO's id is used; the stored reference is the managed IdentityEntity found for
        // that id, and JPA find returns null when no row matches.
        this.createdBy = entityManager.find(IdentityEntity.class, createdBy.getId());
    }

    /**
     * Returns the modifiedBy entity of the controller entity
     *
     * @return modifiedBy entity of the controller entity
     */
    public IdentityEntity getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Sets the modifiedBy entity of the controller entity
     *
     * @param modifiedBy entity of the controller entity
     */
    public void setModifiedBy(IdentityEntity modifiedBy) {
        // As with createdBy, null keeps the existing value.
        if (modifiedBy == null) {
            return;
        }
        this.modifiedBy = modifiedBy;
    }


    /**
     * Sets the modifiedBy entity of the controller entity
     *
     * @param modifiedBy entity of the controller entity
     */
    public void setModifiedBy(Identity modifiedBy, EntityManager entityManager) {
        if (modifiedBy == null) {
            return;
        }

        // Looks up the managed identity by id, the same way setCreatedBy does.
        this.modifiedBy = entityManager.find(IdentityEntity.class, modifiedBy.getId());
    }


    @Override
    protected EventReactor doToDTO() {
        EventReactor dto = new EventReactor();
        // Base fields are filled first; the lines below then set this entity's own fields on top
        // of them.
        super.populate(dto);
        // Requires an application to be set; the DTO carries only its id.
        dto.setApplicationId(getApplication().getId());
        dto.setEnabled(isEnabled());
        // Each stored criteria entity becomes a new DTO through getAffectedEntities.
        dto.setEntityFilters(getAffectedEntities());
        dto.setEnabled(isEnabled());
        dto.setBatchActionsPerMinute(isBatchActionsPerMinute());
        dto.setEventFilter(getEventFilter());
        dto.setId(getId());
        dto.setName(getName());
        dto.setActionWrappers(getActionWrappers());
        dto.setType(getReactorType());
        dto.setDurationInMins(getDurationInMin());

        // The creator and modifier are optional, so they are converted only when present.
        if (createdBy != null) {
            dto.setCreatedBy(createdBy.doToDTO());
        }
        if (modifiedBy != null) {
            dto.setModifiedBy(modifiedBy.doToDTO());
        }


        return dto;
    }

    @Override
    protected void doFromDTO(EventReactor dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Base fields are applied before any reactor-specific setter runs.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setReactorType(dto.getType());
        // Must run before setActionWrappers, which calls checkValidAction and reads this duration.
        setDurationInMin(dto.getDurationInMins());
        setActionWrappers(dto.getActionWrappers());
        // Any failure while building criteria entities, such as a reflection error or a DTO class
        // missing from the map, is rethrown as IllegalObjectStateException.
        try {
            setAffectedEntities(dto.getEntityFilters(), entityManager);
        } catch (Exception e) {
            throw new IllegalObjectStateException(e);
        }
        setEnabled(dto.isEnabled());
        setBatchActionsPerMinute(dto.isBatchActionsPerMinute());
        // Throws when the DTO has no event filter, so every reactor built from a DTO carries one.
        setEventFilter(dto.getEventFilter(), entityManager);
        setCreatedBy(dto.getCreatedBy(), entityManager);
        setModifiedBy(dto.getModifiedBy(), entityManager);

    }

    @Override
    public void setName(String name) {
        // Rejects null, empty and whitespace-only names; other names are stored trimmed, so "
        // Orders  " becomes "Orders".
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("name is not specified");
        }
        super.setName(name.trim());
    }


    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns a new array of DTOs on each call and an empty array rather than null when there are
     * no criteria.
     */
    public APolicyAffectedEntityMatchCriteria[] getAffectedEntities() {
        if (affectedEntities.isEmpty()) {
            return new APolicyAffectedEntityMatchCriteria[0];
        }
        List<APolicyAffectedEntityMatchCriteria> retList = new ArrayList<APolicyAffectedEntityMatchCriteria>();
        for (APolicyAffectedMatchCriteriaEntity entity : affectedEntities) {
            retList.add((APolicyAffectedEntityMatchCriteria) entity.toDTO());
        }
        return retList.toArray(new APolicyAffectedEntityMatchCriteria[retList.size()]);
    }

    /**
     * Returns the live managed collection, so changes made through it are persisted.
     */
    public Collection<APolicyAffectedMatchCriteriaEntity> getAffectedEntityMatchCriteriaEntities() {
        return affectedEntities;
    }

    public void setAffectedEntities(APolicyAffectedEntityMatchCriteria[] aPolicyAffectedEntityMatchCriterias,
                                    EntityManager entityManager) throws Exception {
        // A null or empty array returns early and keeps the existing criteria as they are.
        if (ArrayUtils.isEmpty(aPolicyAffectedEntityMatchCriterias)) {
            return;
        }
        List<APolicyAffectedMatchCriteriaEntity> entities = new ArrayList<APolicyAffectedMatchCriteriaEntity>();
        for (APolicyAffectedEntityMatchCriteria dto : aPolicyAffectedEntityMatchCriterias) {
            Class<? extends APolicyAffectedMatchCriteriaEntity> criteriaEntityClass =
                    typeVsCriteriaEntityClass.get(dto.getClass());
            // Each mapped entity class needs a public no-argument constructor.
            APolicyAffectedMatchCriteriaEntity entity = criteriaEntityClass.getConstructor().newInstance();
            // The application is set before fromDTO so the criteria entity already belongs to this
            // reactor's application while it is filled.
            entity.setApplication(getApplication());
            // Records the criteria type as a change on the new entity, so it is included in the
            // property changes collected later.
            entity.firePropertyChange("aemcType", null, dto.getAemcType());
            entity.fromDTO(dto, entityManager);
            entities.add(entity);
        }
        // The list overload replaces the whole criteria set and reports the changes.
        setAffectedEntities(entities);
    }

    public void setAffectedEntities(List<APolicyAffectedMatchCriteriaEntity> affectedEntities) {
        // Each entity's accumulated property changes are wrapped into one event and reported
        // together under "affectedEntities". A null list fires nothing but still clears the
        // current criteria.
        List<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();
        if (affectedEntities != null) {
            for (APolicyAffectedMatchCriteriaEntity entity : affectedEntities) {
                changes.add(new PropertyChangeEvent(entity, "affectedEntity", null, entity.getPropertyChanges()));
            }

            firePropertyChange("affectedEntities", null, changes);
        }
        // The managed collection is cleared and refilled in place rather than replaced, so
        // Hibernate keeps tracking it and delete-orphan removes criteria that were dropped.
        this.affectedEntities.clear();
        if (affectedEntities != null) {
            this.affectedEntities.addAll(affectedEntities);
        }
    }

    public ActionExecutionWrapper[] getActionWrappers() {
        if (actionWrappers.isEmpty()) {
            return new ActionExecutionWrapper[0];
        }
        List<ActionExecutionWrapper> retList = new ArrayList<ActionExecutionWrapper>();
        for (ActionExecutionWrapperEntity entity : actionWrappers) {
            retList.add(entity.toDTO());
        }
        return retList.toArray(new ActionExecutionWrapper[retList.size()]);
    }

    public Collection<ActionExecutionWrapperEntity> getActionWrapperEntities() {
        return actionWrappers;
    }

    public void setActionWrappers(ActionExecutionWrapper[] actionWrappers) throws IllegalObjectStateException {
        // Takes a string snapshot of the current wrappers before they are cleared, to serve as the
        // old value in the change event.
        List<String> oldActionWrappers = this.actionWrappers.stream().map(ActionExecutionWrapperEntity::toString).collect(Collectors.toList());
        this.actionWrappers.clear();
        // Null or empty input throws, so a reactor set through this method always keeps at least
        // one action.
        if (ArrayUtils.isEmpty(actionWrappers)) {
            throw new IllegalObjectStateException("At least one action has to be set");
        }
        for (ActionExecutionWrapper wrapper : actionWrappers) {
            ActionExecutionWrapperEntity entity = new ActionExecutionWrapperEntity();
            // Uses the thread-bound entity manager because this method takes no entity manager
            // argument.
            entity.fromDTO(wrapper,ThreadLocalEntityManager.getEntityManager());
            // Each action is checked against the duration set earlier; the first action that fails
            // stops the loop with an exception.
            checkValidAction(entity.getAction());
            this.actionWrappers.add(entity);
        }
        List<String> newActionWrappers = this.actionWrappers.stream().map(ActionExecutionWrapperEntity::toString).collect(Collectors.toList());
        // Old and new wrapper lists are reported as string arrays under "recipientAndAction".
        firePropertyChange("recipientAndAction", AuditLogHelper.convertCollectionToArray(oldActionWrappers), AuditLogHelper.convertCollectionToArray(newActionWrappers));
    }

    private void checkValidAction(Action action) throws IllegalObjectStateException {
        // A duration above 1 makes the reactor a digest: with 5 minutes an email action passes and
        // any other action type throws, while with 1 minute every action type is allowed.
        if (getDurationInMin() > 1) {
            if (!(action instanceof EmailAction) && !(action instanceof SMSAction)) {
                throw new IllegalObjectStateException("Only email and sms actions are supported for a digest policy.");
            }
        }
    }

    public EventReactorType getReactorType() {
        // Converts the stored name back to the enum; valueOf throws if the name matches no
        // constant.
        return EventReactorType.valueOf(reactorType);
    }

    public void setReactorType(EventReactorType reactorType) throws IllegalObjectStateException {
        if (reactorType == null) {
            throw new IllegalObjectStateException("Event Reactor Type can not be null");
        }
        // The event is fired before the assignment so it can carry the previous name as the old
        // value.
        firePropertyChange("reactorType", this.reactorType, reactorType.name());
        this.reactorType = reactorType.name();
    }

    public void setEnabled(boolean enabled) {
        // No old value is given, so the event carries only the new flag.
        firePropertyChange("enabled", null, enabled);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isBatchActionsPerMinute() {
        return batchActionsPerMinute;
    }

    public void setBatchActionsPerMinute(boolean batchActionsPerMinute) {
        firePropertyChange("batchActionsPerMinute", null, batchActionsPerMinute);
        this.batchActionsPerMinute = batchActionsPerMinute;
    }

    public EventStreamItemFilter getEventFilter() {
        // Returns a new DTO built from the filter entity.
        return eventFilter.toDTO();
    }

    public EventFilterEntity getEventFilterEntity() {
        return eventFilter;
    }

    public void setEventFilter(EventStreamItemFilter eventFilter, EntityManager entityManager) throws IllegalObjectStateException {
        if (eventFilter == null) {
            throw new IllegalObjectStateException("Event filter can not be null");
        }
        // An existing filter entity is reused and refilled so the same row is updated; a new one
        // is created only on first use.
        if (this.eventFilter == null) {
            this.eventFilter = new EventFilterEntity();
        }
        this.eventFilter.fromDTO(eventFilter, entityManager);
        // Routes through the entity overload so the filter's collected property changes are
        // reported.
        setEventFilter(this.eventFilter);
    }

    public void setEventFilter(EventFilterEntity eventFilter) {
        // Reports the filter entity's accumulated property changes as the new value of
        // "eventFilter".
        firePropertyChange("eventFilter", null, eventFilter.getPropertyChanges());
        this.eventFilter = eventFilter;
    }

    public void setDurationInMin(int durationInMin) throws IllegalObjectStateException {
        // Durations below 1 throw, so 0 and negative values are rejected, and the event fires only
        // for accepted values.
        if (durationInMin < 1) {
            throw new IllegalObjectStateException("Duration can not be less than 1 minute");
        }
        firePropertyChange("durationInMin", null, durationInMin);
        this.durationInMin = durationInMin;
    }

    public int getDurationInMin() {
        return durationInMin;
    }
}

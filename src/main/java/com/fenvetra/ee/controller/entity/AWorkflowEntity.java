/*
 * Maps a workflow with a required description and an ordered list of activities that it owns
 * through cascade and orphan removal. doFromDTO rebuilds the activity list from the DTO array.
 * Names must be unique, existing activities are loaded by id and must already belong to this
 * workflow, and new ones are created by reflection from the subclass's type argument. Each
 * activity then gets an order number from its position in the array. doToDTO writes the
 * description and activities back onto a Workflow DTO after the common fields.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.google.common.reflect.TypeToken;
import com.fenvetra.ee.controller.api.dto.Activity;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.apache.commons.lang.StringUtils;

@MappedSuperclass
public abstract class AWorkflowEntity<T extends AActivityEntity> extends AAppConfigEntity<Workflow> {
    private static final long serialVersionUID = 1L;
    private String description;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "workflow", orphanRemoval = true)
    @OrderBy("activityOrder ASC")
    private List<T> activities = new ArrayList<>();

    public AWorkflowEntity() {
    }

    public List<T> getActivities() {
        return this.activities;
    }

    /**
     * The order is set here, after the activity's own DTO conversion, so the position in the DTO
     * array wins over any order the conversion set.
     */
    private void addActivity(T activity) {
        activity.setActivityOrder(getNextActivityOrderValue());
        this.activities.add(activity);
    }

    /**
     * The next value is one more than the last element's order, starting at 1, so three activities
     * added to an empty list get 1, 2 and 3. This relies on the last element holding the highest
     * order.
     */
    private int getNextActivityOrderValue() {
        if (this.activities.isEmpty()) return 1;
        T lastActivity = this.activities.get(this.activities.size() - 1);
        return lastActivity.getActivityOrder() + 1;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        // Blank covers null, empty and whitespace-only strings, so every workflow DTO must carry a
        // description.
        if (StringUtils.isBlank(description)) {
            throw new IllegalArgumentException("description is not specified");
        }
        this.description = description;
    }

    @Override
    protected void doFromDTO(Workflow dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);
        setDescription(dto.getDescription());
        fromActivityDTOs(dto.getActivities(), entityManager);
    }

    @Override
    protected Workflow doToDTO() {
        Workflow workflow = new Workflow();
        populate(workflow);
        workflow.setDescription(getDescription());
        workflow.setActivities(toDTOs(getActivities(), Activity.class));
        return workflow;
    }

    private void fromActivityDTOs(Activity[] activities, EntityManager entityManager) throws IllegalObjectStateException {
        // The list is cleared first, so activities missing from the DTO are dropped, and all of
        // them are dropped when the array is null.
        this.activities.clear();
        if (activities == null) return;
        final Set<String> uniqueActivityNames = new HashSet<>();
        for (Activity activity : activities) {
            // Names are checked before any lookup. A repeated name aborts with
            // IllegalObjectStateException and leaves the list holding only the activities added so
            // far.
            if (!uniqueActivityNames.add(activity.getName())) {
                throw new IllegalObjectStateException("Activity [" + activity.getName() + "] already present ");
            }
            // resolve the concrete activity entity class from this class's type argument
            Type self = TypeToken.of(getClass()).getSupertype(AWorkflowEntity.class).getType();
            // For a subclass declared with a concrete activity type, this yields that type, which
            // is then used to load or instantiate activities.
            Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
            Class<T> activityClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
            T activityEntity;
            // Id 0 marks a new activity; any other id must name an existing row.
            if (activity.getId() != 0) {
                activityEntity = entityManager.find(activityClazz, activity.getId());
                if (activityEntity == null) {
                    throw new IllegalObjectStateException("Activity with id=" + activity.getId() + " does not exist");
                }
                // An activity that belongs to another workflow cannot be moved here by id.
                if (!activityEntity.getWorkflow().getId().equals(this.getId())) {
                    throw new IllegalObjectStateException("Activity workflow cannot be changed; activity id=" + activity.getId());
                }
            } else {
                try {
                    activityEntity = activityClazz.getConstructor().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Entity class should have constructor with no parameters :" + activityClazz.getSimpleName(), e);
                }
            }
            // The activity side holds the mappedBy link, so setting this back reference is what
            // ties the activity to this workflow.
            activityEntity.setWorkflow(this);
            activityEntity.fromDTO(activity, entityManager);
            addActivity(activityEntity);
        }

    }

    @Override
    public String toString() {
        // Prints only the class name, id and name; the activities list is not read.
        return new StringBuilder()
                .append('[')
                .append("Class:").append(getClass().getSimpleName())
                .append(" Id:").append(getId())
                .append(" Name:").append(getName())
                .append(']').toString();
    }

    /**
     * Scans the loaded activity list for a matching id, one element at a time.
     */
    boolean containsActivity(long activityId) {
        for (AActivityEntity activity : activities) {
            if (activity.getId() == activityId) {
                return true;
            }
        }
        return false;
    }
}

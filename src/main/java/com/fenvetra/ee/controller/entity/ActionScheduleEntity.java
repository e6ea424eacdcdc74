/*
 * Persists a schedule that triggers a set of actions, adding to the shared schedule mapping a join
 * table that links schedule ids to action ids. doFromDTO fills the inherited schedule fields
 * first, then looks up each action in the DTO by id and adds the managed entity. doToDTO does the
 * reverse, converting the linked actions back to Action DTOs. The collection is exposed read-only,
 * and changes go through addAction, setActions or clearAtionGroups.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.Schedule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.annotations.Cascade;

@Entity
@DiscriminatorValue(value = "action_schedule")
@Table(name = "action_schedule")
@PrimaryKeyJoinColumn(name = "id")
public class ActionScheduleEntity
  extends ScheduleEntity<ActionSchedule>
{
  private static final long serialVersionUID = 1L;


  /**
   * With cascade ALL plus DELETE_ORPHAN, removing an action from this collection deletes that
   * action entity itself, not just the join row. Deleting the schedule cascades to its actions.
   */
  @OneToMany(cascade = {CascadeType.ALL})
  @Cascade({org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
  @JoinTable(name = "action_schedule_action_mapping", joinColumns = {@JoinColumn(name = "action_schedule_id")}, inverseJoinColumns = {@JoinColumn(name = "action_id")})
  private Collection<ActionEntity> actions = new ArrayList<>();

  public ActionScheduleEntity() {}

  @Override
  protected void doFromDTO(ActionSchedule dto, EntityManager entityManager, Optional appEntityForBatchInsert)
    throws IllegalObjectStateException
  {
    // The caller's batch-insert Optional is not passed on; the parent always receives absent.
    super.doFromDTO(dto, entityManager, Optional.absent());
    ActionSchedule realDto = dto;

    // A null or empty action array adds nothing and keeps any actions the entity already has,
    // since this method never clears the collection.
    if (!ArrayUtils.isEmpty(realDto.getActions()))
    {
      for (Action action : realDto.getActions())
      {
        // Each id is looked up in turn. An id with no row makes find return null, and addAction
        // then throws IllegalArgumentException. A repeated id adds the same entity twice.
        ActionEntity actionEntity = entityManager.find(ActionEntity.class, Long.valueOf(action.getId()));
        addAction(actionEntity);
      }
    }
  }


  @Override
  protected ActionSchedule doToDTO()
  {
    ActionSchedule dto = new ActionSchedule();
    super.doToDTO(dto);
    // The linked actions are converted through AEntity.toDTOs into an Action array.
    dto.setActions(AEntity.toDTOs(this.actions, Action.class));
    return dto;
  }

  public void clearAtionGroups() {
    this.actions.clear();
  }

  public int getNumActionGroups() {
    return this.actions.size();
  }

  public void addAction(ActionEntity actionEntity) {
    if (actionEntity == null) {
      throw new IllegalArgumentException("action group is null");
    }
    this.actions.add(actionEntity);
  }

  /**
   * Callers get a read-only view, so additions have to go through addAction and its null check.
   */
  public Collection<ActionEntity> getActions()
  {
    return Collections.unmodifiableCollection(this.actions);
  }

  /**
   * Null and empty input are rejected, so this setter cannot empty a schedule; clearAtionGroups
   * does that.
   */
  public void setActions(Collection<ActionEntity> actions) {
    if (actions == null) {
      throw new IllegalArgumentException("action group  is not specified");
    }
    if (actions.size() == 0) {
      throw new IllegalArgumentException("action groups of zero size not valid");
    }
    // Copies first so that passing in this entity's own collection, or the view from getActions,
    // is not emptied by the clear below before addAll reads it.
    Collection<ActionEntity> newActions = new ArrayList<>(actions);
    this.actions.clear();
    this.actions.addAll(newActions);
  }
}

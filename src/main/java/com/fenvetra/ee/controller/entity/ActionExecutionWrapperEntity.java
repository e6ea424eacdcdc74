/*
 * Persists an action execution wrapper: a threshold type and value, free-text notes, one required
 * action, and an ordered list of target entity definitions stored as child rows. doFromDTO copies
 * a DTO into the entity, resolving the action through the EntityManager first. doToDTO copies the
 * fields back out, sending the action only by id. Entity definitions travel as an array in the DTO
 * and as ActionExecutionWrapperEntityDefinitionEntity rows here, and getEntityDefs and
 * setEntityDefs convert between the two forms.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.RunbookThresholdType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "action_wrapper")
public class ActionExecutionWrapperEntity extends AEntity<ActionExecutionWrapper> {
  private static final long serialVersionUID = 1L;

  /**
   * Ids come from the shared sequence table under the action_wrapper key, and allocationSize 1
   * means one value is taken per insert.
   */
  @TableGenerator(name = "action_wrapper", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "action_wrapper", allocationSize = 1)
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE, generator = "action_wrapper")
  private Long id;

  @Enumerated(EnumType.STRING)
  @Column(name = "threshold_type", nullable = true)
  private RunbookThresholdType type;

  @Column(name = "notes", nullable = true)
  private String notes;

  /**
   * The field is a primitive int, so a wrapper whose value was never set is stored as 0 rather
   * than null.
   */
  @Column(name = "threshold_value", nullable = true)
  private int value;

  /**
   * The children are owned by this entity. Cascade ALL saves and deletes them with it, and
   * orphanRemoval deletes any row dropped from the list. This side writes the join column, and the
   * order column keeps each list position so definitions come back in the order they were set.
   */
  @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.ALL}, orphanRemoval = true)
  @JoinColumn(name = "action_wrapper_id", nullable = false)
  @OrderColumn(name = "action_wrapper_order")
  private List<ActionExecutionWrapperEntityDefinitionEntity> entityDefs = new ArrayList<>();

  /**
   * The action is set only through setAction, which looks it up by id. The join column does not
   * allow null.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "action_id", nullable = false)
  private ActionEntity action;

  @Override
  protected ActionExecutionWrapper doToDTO() {
    // Entity definitions go into the DTO as an array built from the child rows, and the action
    // goes in only by its id.
    ActionExecutionWrapper wrapper = new ActionExecutionWrapper();
    wrapper.setId(this.getId());
    wrapper.setNotes(this.getNotes());
    wrapper.setValue(this.getValue());
    wrapper.setType(this.getType());
    wrapper.setActionId(this.getActionId());
    wrapper.setEntityDefinitions(this.getEntityDefs());
    return wrapper;
  }

  @Override
  protected void doFromDTO(ActionExecutionWrapper dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
    // The action lookup runs first, so a missing action throws before notes, type, value or
    // definitions change.
    setAction(dto.getActionId(), entityManager);
    setNotes(dto.getNotes());
    setType(dto.getType());
    setValue(dto.getValue());
    // This replaces the whole child list rather than merging into it.
    setEntityDefs(dto.getEntityDefinitions());
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public RunbookThresholdType getType() {
    return type;
  }

  public void setType(RunbookThresholdType type) {
    this.type = type;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public EntityDefinition[] getEntityDefs() {
    // A null list yields the shared empty array, not null.
    if (entityDefs == null) {
      return EntityDefinition.EMPTY_ARRAY;
    } else {
      // Each child supplies its cached EntityDefinition, so array slots follow list order. For
      // example, a list of three children gives a three-element array with the first child at
      // index 0.
      EntityDefinition[] entityDefinitions = new EntityDefinition[entityDefs.size()];
      int index = 0;
      for (ActionExecutionWrapperEntityDefinitionEntity entityDef : entityDefs) {
        entityDefinitions[index] = entityDef.getEntityDefinition();
        index++;
      }
      return entityDefinitions;
    }
  }

  /**
   * Returns the managed list itself, so changes made through it are persisted with this entity.
   */
  public List<ActionExecutionWrapperEntityDefinitionEntity> getEntityDefEntities() {
    return entityDefs;
  }

  public void setEntityDefEntities(List<ActionExecutionWrapperEntityDefinitionEntity> entityDefEntities) {
    this.entityDefs = entityDefEntities;
  }

  /**
   * Builds new child rows instead of reusing the old ones. Once the list is swapped, orphanRemoval
   * deletes the previous rows. A null array yields an empty list. Only the entity id and the
   * string form of the type are copied, so an element with a null type throws
   * NullPointerException.
   */
  private void setEntityDefs(EntityDefinition[] entityDefinitions) {
    List<ActionExecutionWrapperEntityDefinitionEntity> newEntityDefs = new ArrayList<>();
    if (entityDefinitions != null) {
      for (EntityDefinition entityDefinition : entityDefinitions) {
        ActionExecutionWrapperEntityDefinitionEntity entityDef = new ActionExecutionWrapperEntityDefinitionEntity();
        entityDef.setEntityId(entityDefinition.getEntityId());
        entityDef.setEntityType(entityDefinition.getEntityType().toString());
        newEntityDefs.add(entityDef);
      }
    }
    setEntityDefEntities(newEntityDefs);
  }

  /**
   * Loads the managed action by primary key. A missing row throws IllegalObjectStateException and
   * leaves the current action unchanged.
   */
  public void setAction(long actionId, EntityManager em) throws IllegalObjectStateException {
    ActionEntity action = em.find(ActionEntity.class, actionId);
    if (action == null) {
      throw new IllegalObjectStateException("Action with Id " + actionId + " is not found");
    }
    this.action = action;
  }

  public long getActionId() {
    return action.getId();
  }

  /**
   * Converts the action to a DTO on every call, casting the result of toDTO to Action.
   */
  public Action getAction() {
    return (Action) action.toDTO();
  }

  public String getActionTag() {
    return action.getActionTag();
  }

  /**
   * Entity definitions are printed through their cached EntityDefinition objects, not their row
   * ids.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("{");
    sb.append("action=").append(action.getName());
    sb.append(", type=").append(type);
    sb.append(", notes='").append(notes).append('\'');
    sb.append(", value=").append(value);
    sb.append(", entityDefs=").append(entityDefs.stream().map(ActionExecutionWrapperEntityDefinitionEntity::getEntityDefinition).collect(Collectors.toList()));
    sb.append('}');
    return sb.toString();
  }
}

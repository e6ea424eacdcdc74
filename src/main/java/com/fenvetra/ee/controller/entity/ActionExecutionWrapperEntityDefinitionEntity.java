/*
 * Maps one target entity of an action execution wrapper to a row holding the entity id and the
 * type's name as text. The type is stored as a string and parsed back into EntityType on read; a
 * stored name that matches no constant gives an absent Optional. The parent wrapper owns the join
 * column, and the back-reference here only reads it. getEntityDefinition builds and caches a plain
 * EntityDefinition, while doToDTO builds a fuller one that also carries id and version.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name = "action_wrapper_entity_mapping")
public class ActionExecutionWrapperEntityDefinitionEntity extends AEntity<EntityDefinition> {
  private static final long serialVersionUID = 1L;

  /**
   * Uses its own key in the shared sequence table and takes one value per insert.
   */
  @TableGenerator(name = "action_wrapper_entity_mapping", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value"
      , pkColumnValue = "action_wrapper_entity_mapping", allocationSize = 1)
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE, generator = "action_wrapper_entity_mapping")
  private Long id;

  @Column(name = "entity_id", nullable = false)
  private Long entityId;

  @Column(name = "entity_type", nullable = false)
  private String entityType;

  @ManyToOne
  @JoinColumn(name = "action_wrapper_id", insertable = false, updatable = false, nullable = false)
  private ActionExecutionWrapperEntity actionWrapper;

  /**
   * Transient cache filled on first call to getEntityDefinition. It is not rebuilt if setEntityId
   * or setEntityType change the fields afterwards.
   */
  @Transient
  private EntityDefinition entityDefinition;

  public EntityDefinition getEntityDefinition() {
    if (this.entityDefinition == null) {
      // An unknown stored type becomes a null type in the definition rather than an error.
      entityDefinition = new EntityDefinition(getEntityType().orNull(), this.getEntityId());
    }
    return entityDefinition;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public Long getEntityId() {
    return entityId;
  }

  public void setEntityId(Long entityId) {
    this.entityId = entityId;
  }

  public Optional<EntityType> getEntityType() {
    // Enums.getIfPresent matches the exact constant name, and returns absent for any other string.
    return Enums.getIfPresent(EntityType.class, entityType);
  }

  public void setEntityType(String entityType) {
    this.entityType = entityType;
  }

  public ActionExecutionWrapperEntity getActionWrapper() {
    return actionWrapper;
  }

  @Override
  protected void doFromDTO(EntityDefinition dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
    setEntityId(dto.getEntityId());
    // The type is stored through toString, so getEntityType can read it back only when that
    // toString returns the constant's name.
    setEntityType(dto.getEntityType().toString());
  }

  @Override
  protected EntityDefinition doToDTO() {
    // Unlike getEntityDefinition, this builds a new DTO every time and also fills in id and
    // version.
    EntityDefinition dto = new EntityDefinition();
    dto.setId(getId());
    dto.setEntityId(this.entityId);
    dto.setEntityType(getEntityType().orNull());
    dto.setVersion(getVersion());
    return dto;
  }
}

/*
 * Records a deletion as its own row: the type name and id of the removed entity, the type name and
 * id of its parent, and a counter. Ids come from the shared sequence table under the key
 * deleted_object. Rows are filled only through the setters, because both DTO conversions throw.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "deleted_object")
public class DeletedEntity extends AEntity {

    /**
     * allocationSize 1 means each insert takes exactly one value from the sequence row rather than
     * reserving a block of ids in memory.
     */
    @TableGenerator(
            name = "deleted_object",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "deleted_object", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "deleted_object")
    private Long id;

    @Column(name = "deleted_entity_type", nullable = false)
    private String deletedEntityType;

    @Column(name = "deleted_entity_id", nullable = false)
    private long deletedEntityId;

    @Column(name = "parent_entity_type", nullable = false)
    private String parentEntityType;

    @Column(name = "parent_entity_id", nullable = false)
    private long parentEntityId;

    @Column(name = "counter", nullable = false)
    private int counter;

    /**
     * Both conversions throw UnsupportedOperationException, so this entity must not be passed
     * through the generic DTO read or write paths.
     */
    @Override
    protected void doFromDTO(APersistentObject dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected APersistentObject doToDTO() {
        throw new UnsupportedOperationException();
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
     * Stores the enum constant's name() rather than its ordinal, so reordering EntityType
     * constants leaves stored rows valid while renaming one does not; a null type throws
     * NullPointerException before either field changes.
     */
    public void setDeletedEntityDefinition(EntityType deletedEntityType, long deletedEntityId) {
        this.deletedEntityType = deletedEntityType.name();
        this.deletedEntityId = deletedEntityId;
    }

    public void setParentEntityDefinition(EntityType parentEntityType, long parentEntityId) {
        this.parentEntityType = parentEntityType.name();
        this.parentEntityId = parentEntityId;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}

/*
 * Persists which user preference a user has selected for an entity, in the
 * selected_user_preference table. A row is filled through fromUserPreference, which copies the
 * entity type, entity id, preference type and preference id from a UserPreferenceEntity and sets
 * the owner. The doToDTO and doFromDTO methods do no mapping here.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "selected_user_preference")
public class SelectedUserPreferenceEntity extends AEntity<SelectedUserPreference>
{

    private static final long serialVersionUID = 1L;

    /**
     * The id comes from the "sequence" table row keyed selected_user_preference, and
     * allocationSize 1 means each new id takes one step of that row's value.
     */
    @TableGenerator(name = "selected_user_preference", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "selected_user_preference", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "selected_user_preference")
    private Long id;

    /**
     * The owner is loaded lazily and must not be null when the row is written.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "owner_id", nullable = false)
    private UserEntity owner;

    /**
     * The entity type, entity id and type columns are not updatable, so their values are fixed
     * once the row is inserted.
     */
    @Column(name = "entity_type", nullable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private EntityType entityType;

    @Column(name = "entity_id", nullable = false, updatable = false)
    private long entityId;

    @Column(name = "type", nullable = false, updatable = false)
    private String type;

    /**
     * The preference is kept as a plain id rather than a mapped relation, so no join to the
     * preference row happens on load.
     */
    @Column(name = "user_preference_id", nullable = false)
    private long userPreferenceId;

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

    @Override
    protected SelectedUserPreference doToDTO()
    {
        return null;
    }

    @Override
    protected void doFromDTO(SelectedUserPreference dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {

    }

    public long getUserPreferenceId()
    {
        return userPreferenceId;
    }

    public void setUserPreferenceId(long userPreferenceId)
    {
        this.userPreferenceId = userPreferenceId;
    }

    public void setOwner(UserEntity owner)
    {
        this.owner = owner;
    }

    public void setEntityType(EntityType entityType)
    {
        this.entityType = entityType;
    }

    public void setEntityId(long entityId)
    {
        this.entityId = entityId;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Copies the entity type, entity id and type from the given preference entity, so these fixed
     * columns must be set before the first persist. It also records that entity's id and sets the
     * user as owner.
     */
    public void fromUserPreference(UserEntity user, UserPreferenceEntity entity)
    {
        setOwner(user);
        setEntityType(entity.getEntityType());
        setEntityId(entity.getEntityId());
        setType(entity.getType());
        setUserPreferenceId(entity.getId());
    }

}

/*
 * Maps one identity row, with its account roles joined through identity_account_role_mapping, and
 * converts it to the Identity DTO and to the protobuf form. doToDTO and doFromDTO both move name,
 * type and mapped entity id, and doToDTO also copies the id. The deleted flag and the roles change
 * only through their own accessors. toProto copies the same four fields as doToDTO but skips any
 * that are null.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Persisted identity: the user, api key or api client that acts on the controller. The mapped
 * entity id is the id of that object as a string. Rows are soft-deleted through the deleted flag.
 */
@Entity
@Table(name = "identity")
public class IdentityEntity extends AEntity<Identity> implements INamedEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row of the shared sequence table whose seq_name is identity; with
     * allocationSize 1 each insert takes exactly one value from that row instead of reserving a
     * block.
     */
    @TableGenerator(
            name = "identity",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "identity",
            allocationSize = 1
        )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "identity")
    private Long id;

    /**
     * Stored as the enum constant's name, so renaming a constant leaves existing rows holding text
     * that no longer matches any constant.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private IdentityType type;

    @Column(name = "mapped_entity_id", nullable = false)
    private String mappedEntityId;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Primitive, so a new entity starts as not deleted until setDeleted(true) is called.
     */
    @Column(name = "deleted", nullable = false)
    private boolean deleted;

    /**
     * Account roles given to the api key or api client of this identity (a user's are kept with
     * the user).
     */
    @ManyToMany
    @JoinTable(name = "identity_account_role_mapping",
            joinColumns = @JoinColumn(name = "identity_id"),
            inverseJoinColumns = @JoinColumn(name = "account_role_id"))
    private Set<AccountRoleEntity> accountRoles = new HashSet<AccountRoleEntity>();

    public IdentityEntity() {
        super();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public String getMappedEntityId() {
        return mappedEntityId;
    }

    public void setMappedEntityId(String mappedEntityId) {
        this.mappedEntityId = mappedEntityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns the mapped set itself, not a copy, so adding or removing roles through it changes
     * the join table rows when a managed entity is flushed.
     */
    public Set<AccountRoleEntity> getAccountRoles() {
        return accountRoles;
    }

    @Override
    public Identity doToDTO() {
        // The deleted flag and the account roles are not carried into the DTO, so a caller that
        // needs them must read the entity.
        Identity identity = new Identity();
        identity.setId(this.id);
        identity.setName(this.name);
        identity.setType(this.type);
        identity.setMappedEntityId(this.mappedEntityId);
        return identity;
    }

    /**
     * Only the descriptive fields are copied; the deleted flag is never taken from a DTO.
     */
    @Override
    protected void doFromDTO(Identity source, EntityManager entityManager, Optional acEntityForBatchInsert)
            throws IllegalObjectStateException {
        // Nulls are copied as given; name, type and mapped entity id are non-null columns, so a
        // DTO lacking any of them fails when the row is written.
        setName(source.getName());
        setType(source.getType());
        setMappedEntityId(source.getMappedEntityId());
    }

    /**
     * Proto form of this identity, as the metadata cache keeps it.
     */
    public IdentityProto.Identity toProto() {
        IdentityProto.Identity.Builder builder = IdentityProto.Identity.newBuilder();
        // Generated protobuf setters reject null, so each field is set only when present and is
        // otherwise left unset; an unsaved entity with a null id gives a proto with no id.
        if (id != null) {
            builder.setId(id);
        }
        if (name != null) {
            builder.setName(name);
        }
        if (type != null) {
            builder.setType(IdentityTypeMapper.map(type));
        }
        if (mappedEntityId != null) {
            builder.setMappedEntityId(mappedEntityId);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // The account roles are left out, so printing never reads the role collection.
        return "IdentityEntity[id=" + id + ", type=" + type + ", mappedEntityId=" + mappedEntityId
                + ", name=" + name + ", deleted=" + deleted + "]";
    }
}

package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collections;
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

import org.apache.commons.lang.StringUtils;

/**
 * Persists a user group with a description, a security provider type, a provider unique name
 * stored together with its hash, a set of account roles held in a join table, and a soft-delete
 * flag. doFromDTO runs the parent's mapping first, then sets the description, provider type and
 * provider unique name, and finally replaces the roles by looking up each id through the entity
 * manager. The order matters: for an INTERNAL group, setSecurityProviderType copies getName() into
 * the provider unique name, so the name must already be set. setProviderUniqueName then leaves
 * INTERNAL groups alone, so the value derived from the name is kept. doToSummaryDTO builds the DTO
 * without roles, and doToDTO adds the role ids.
 */
@Entity
@Table(name = "user_group")
@MappedEntityType(EntityType.GROUP)
public class GroupEntity extends AScopedConfigEntity<Group> implements ILazyDeleteEntity {

    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "user_group", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue="user_group", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "user_group")
    private Long id;

    @Column(name = "description")
    private String description;

    @Enumerated(EnumType.STRING)
    @Column(name = "security_provider_type", nullable = false)
    private SecurityProviderType securityProviderType;

    @Column(name = "provider_unique_name", nullable = false)
    private String providerUniqueName;

    /**
     * Recomputed through getUniqueHash every time setProviderUniqueNameNoChecks runs, so it always
     * matches providerUniqueName.
     */
    @Column(name = "provider_unique_name_hash", nullable = false)
    private String providerUniqueNameHash;

    @ManyToMany
    @JoinTable(name = "user_group_account_role_mapping", joinColumns = {
            @JoinColumn(name = "user_group_id")},
            inverseJoinColumns = {@JoinColumn(name = "account_role_id")})
    private Set<AccountRoleEntity> accountRoles = new HashSet<AccountRoleEntity>();
    
    /**
     * Soft-delete flag; markAsDeleted sets it, and reenable is not supported, so nothing here
     * clears it again.
     */
    @Column(nullable = false)
    private boolean deleted;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
    
    @Override
    public void setName(String name) {
    	super.setName(name);
    }

    /**
     * Gets the description of this entity
     *
     * @return the description of this entity
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of this entity
     *
     * @param desc the description of this entity
     */
    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getProviderUniqueName() {
        return providerUniqueName;
    }

    /**
     * For INTERNAL groups the argument is ignored, so the name-derived value is kept. When the
     * type is still null or LDAP, a blank name throws.
     */
    public void setProviderUniqueName(String name) throws IllegalArgumentException {
        if (securityProviderType == SecurityProviderType.INTERNAL) {
            return;
        }
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("provider unique name is not specified");
        }
        this.setProviderUniqueNameNoChecks(name);
    }

    /**
     * Skips both the provider-type check and the blank check, but still recomputes the hash.
     */
    public void setProviderUniqueNameNoChecks(String name) {
        this.providerUniqueName = name;
        this.providerUniqueNameHash = getUniqueHash(name);
    }

    public SecurityProviderType getSecurityProviderType() {
        return securityProviderType;
    }

    /**
     * Sets the security provider type
     * @param securityProviderType
     */
    public void setSecurityProviderType(SecurityProviderType securityProviderType) {
        // null is accepted and treated as INTERNAL; any type other than INTERNAL or LDAP throws.
        // Example: null leaves the type INTERNAL and sets providerUniqueName to the current group
        // name, along with its hash.
        if (securityProviderType != null) {
            switch (securityProviderType) {
                case INTERNAL:
                case LDAP:
                    // allowed
                    break;
                default:
                    throw new IllegalArgumentException("group security provider type [" + securityProviderType + "] is not allowed");
            }
        }
        if (securityProviderType == null || securityProviderType == SecurityProviderType.INTERNAL) {
            this.securityProviderType = SecurityProviderType.INTERNAL;
            // internal groups use the group name as their provider unique name
            this.setProviderUniqueNameNoChecks(this.getName());
        }
        else {
            this.securityProviderType = securityProviderType;
        }
    }

    public Set<AccountRoleEntity> getAccountRoles() {
        // Returns a read-only view; the set changes only through addAccountRole, removeAccountRole
        // and the DTO mapping.
        return Collections.unmodifiableSet(accountRoles);
    }

    public void addAccountRole(AccountRoleEntity accountRole) {
        if (accountRole == null) {
            throw new IllegalArgumentException("account role is not specified");
        }
        accountRoles.add(accountRole);
    }

    public void removeAccountRole(AccountRoleEntity accountRole) {
        if (accountRole == null) {
            throw new IllegalArgumentException("account role is not specified");
        }
        accountRoles.remove(accountRole);
    }

    /**
     * Replaces the whole set. A null or empty array leaves no roles. An unknown id throws after
     * the clear, leaving only the roles added before it.
     */
    private void setAccountRoles(long[] accountRoleIds, EntityManager entityManager) throws IllegalObjectStateException {
        // clear current
        this.accountRoles.clear();
        //add specified ids if they are currently available
        if (accountRoleIds == null || accountRoleIds.length == 0) {
            return;
        }
        for (long accountRoleId : accountRoleIds) {
            AccountRoleEntity accountRole = entityManager.find(AccountRoleEntity.class, accountRoleId);
            if (accountRole == null) {
                throw new IllegalArgumentException("account role (roleId=" + accountRoleId + ") is not specified");
            }
            this.accountRoles.add(accountRole);
        }
    }

    /**
     * Sets the deleted flag.
     */
    @Override
    public void markAsDeleted() {
        this.deleted = true;
    }

    @Override
    public void reenable() {
        // Deleted groups cannot be re-enabled through this entity.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isMarkedAsDeleted() {
        return this.deleted;
    }


    @Override
    protected void doFromDTO(Group dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
    	
    	super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

        this.setDescription(dto.getDescription());
        this.setSecurityProviderType(dto.getSecurityProviderType());
        this.setProviderUniqueName(dto.getProviderUniqueName());

        this.setAccountRoles(dto.getAccountRoleIds(), entityManager);
    }

    @Override
    protected Group doToDTO() {
        Group ug = doToSummaryDTO();
        ug.setAccountRoleIds(AEntity.getIds(accountRoles));
        return ug;
    }

    @Override
    protected Group doToSummaryDTO() {
        Group ug = new Group();
        this.populate(ug);
        ug.setDescription(description);
        ug.setProviderUniqueName(this.providerUniqueName);
        ug.setSecurityProviderType(this.securityProviderType);
        return ug;
    }
}

/*
 * Persists an account role: its description, a read-only flag, the permission entities it owns,
 * and a mapping to legacy RoleEntity rows through a join table. doFromDTO lets the superclass fill
 * the shared scoped-config fields first, then rebuilds the permission collection from the DTO and
 * rejects two permissions with the same affected-entity and action pair. Legacy roles are attached
 * through mapToLegacyRole, which requires the EntityManager bound to the current thread to already
 * manage the role. The two unlink methods query soft-deleted users and groups that still reference
 * this role and remove it from them.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsDataAccessEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.collections.map.MultiKeyMap;

@Entity
@Table(name = "account_role")
@MappedEntityType(EntityType.ACCOUNT_ROLE)
public class AccountRoleEntity extends AScopedConfigEntity<AccountRole> {
    
    private static final long serialVersionUID = 1L;

    @TableGenerator(
        name = "account_role",
        table = "sequence",
        pkColumnName = "seq_name",
        valueColumnName = "seq_value",
        pkColumnValue = "account_role",
        allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "account_role")
    private Long id;

    @Column(name = "description")
    private String description;

    @Column(name = "read_only")
    private boolean readonly;

    /**
     * Permissions are fully owned by the role. Cascade ALL with orphanRemoval means clearing the
     * collection in setPermissions deletes the old permission rows on flush, and adding new ones
     * persists them. Eager fetch loads them together with the role.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "accountRole", orphanRemoval = true, fetch=FetchType.EAGER)
    private Collection<PermissionEntity> permissions = new ArrayList<PermissionEntity>();

    /**
     * Only REMOVE cascades here, so deleting the role also deletes these analytics data access
     * rows. This class never fills the field itself.
     */
    @OneToMany(cascade = CascadeType.REMOVE, mappedBy = "accountRole", fetch=FetchType.LAZY)
    private Collection<AnalyticsDataAccessEntity> analyticsDataAccessEntities;

    /**
     * Owning side of the many-to-many. Each row in account_role_role_mapping pairs this role's id
     * with a legacy role id.
     */
    @ManyToMany
    @JoinTable(name = "account_role_role_mapping", joinColumns = {
    	    @JoinColumn(name = "account_role_id") }, inverseJoinColumns = { @JoinColumn(name = "role_id") })
    private Set<RoleEntity> roles = new HashSet<RoleEntity>();
             

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String
    getDescription() {
        return description;
    }

    public void
    setDescription(String description) {
        this.description = description;
    }

    public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean accountReadonly) {
		this.readonly = accountReadonly;
    }

    public Collection<PermissionEntity> getPermissions() {
        return permissions;
    }
    
    /**
     * Returns the live set, not a copy.
     */
    public Set<RoleEntity> getMappedLegacyRoles() {
        return roles;
    }
    
    /**
     * The set is always cleared first, so passing null or an empty set removes every mapping. Each
     * role is then checked by mapToLegacyRole. If an invalid role is hit midway, the exception
     * leaves the roles already added in place, giving a partial mapping.
     */
    public void mapToLegacyRoles(Set<RoleEntity> roles) {
        this.roles.clear();
        if (roles == null || roles.isEmpty()) {
        	return;
        }
        for (RoleEntity arole : roles) {
        	mapToLegacyRole(arole);
        }
    }
    
    /**
     * A role is accepted only when it is non-null, is managed by the thread's EntityManager, and
     * is not named "agent" or "system". Any other case throws IllegalArgumentException.
     */
    public void mapToLegacyRole(RoleEntity arole) {
    	if (arole == null) 
            throw new IllegalArgumentException("role is not specified");
    	EntityManager em = ThreadLocalEntityManager.getEntityManager();
    	
    	String roleName = arole.getName();
    	if (!em.contains(arole)) {        
            throw new IllegalArgumentException("Role [" +roleName + "] is not in the managed context");
        }
    	if (roleName.equals("agent") || roleName.equals("system")) {
            throw new IllegalArgumentException("Invalid role: " +roleName);
        }
    	
        this.roles.add(arole);
    }

    /**
     * Rebuilds permissions from scratch; a null or empty DTO array leaves the role with none. Each
     * (affected entity, action) pair is put into a MultiKeyMap, and put returns the previous
     * value, so a non-null result means the pair was already seen. Example: two DTOs resolving to
     * the same affected entity X and action A make the second put return TRUE, which throws.
     * Permissions whose action is absent are skipped and not stored.
     */
    private void setPermissions(AccountRole accountRole, EntityManager em) throws IllegalObjectStateException {
        this.permissions.clear();
        Permission[] dtos = accountRole.getPermissions();
        if (dtos == null || dtos.length == 0) {
            return;
        }

        MultiKeyMap uniqueMap = new MultiKeyMap();
        for (Permission dto : dtos) {
            PermissionEntity permissionEntity = new PermissionEntity();
            // Each DTO is converted to an entity before the check, so the duplicate key uses the
            // entity's affected entity and action.
            permissionEntity.fromDTO(dto, em);

            if (permissionEntity.getAction().isPresent()) {
                Object oldValue = uniqueMap.put(permissionEntity.getAffectedEntity(), permissionEntity.getAction().get(), Boolean.TRUE);
                if (oldValue != null) {
                    // This throws mid-loop, so permissions added before the duplicate remain in
                    // the collection.
                    throw new IllegalObjectStateException("There is already a permission with the [{affected entity}{permission action}] combo: [{" + permissionEntity.getAffectedEntity() + "}{" + permissionEntity.getAction().get() + "}]");
                }

                // The back-reference must be set because mappedBy="accountRole" puts the foreign
                // key on the permission side. Without it the row would carry no link to this role.
                permissionEntity.setAccountRole(this);
                permissions.add(permissionEntity);
            }
        }
    }
    
    @Override
    protected void
    doFromDTO(AccountRole dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, em, appOrComponentEntityForBatchInsert);
        setDescription(dto.getDescription());
        setReadonly(dto.isReadonly());
        setPermissions(dto, em);
    }

    @Override
    protected AccountRole doToDTO() {
        // The full DTO is the summary DTO plus the converted permissions.
        AccountRole accountRole = doToSummaryDTO();
        accountRole.setPermissions(AEntity.toDTOs(getPermissions(), Permission.class));
        return accountRole;
    }

    @Override
    protected AccountRole doToSummaryDTO() {
        AccountRole accountRole = new AccountRole();
        populate(accountRole);
        accountRole.setDescription(getDescription());
        accountRole.setReadonly(isReadonly());
        return accountRole;
    }

	/**
	 * Loads users flagged deleted that still hold this role and removes the role from each. Users
	 * not flagged deleted are left alone. The changes reach the database when the persistence
	 * context flushes.
	 */
	public void unlinkFromDeletedUsers(EntityManager em) {
        List<UserEntity> users = (List<UserEntity>) em.createQuery("select u from UserEntity u inner join u.accountRoles accountRole where u.deleted = true and accountRole = :accountRole")
                .setParameter("accountRole", this)
                .getResultList();
        for (UserEntity user : users) {
            user.removeAccountRole(this);
        }
    }

    /**
     * Same as unlinkFromDeletedUsers, applied to groups flagged deleted.
     */
    public void unlinkFromDeletedGroups(EntityManager em) {
        List<GroupEntity> groups = (List<GroupEntity>) em.createQuery("select u from GroupEntity u inner join u.accountRoles accountRole where u.deleted = true and accountRole = :accountRole")
                .setParameter("accountRole", this)
                .getResultList();
        for (GroupEntity group : groups) {
            group.removeAccountRole(this);
        }
    }
}

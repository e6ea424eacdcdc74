/*
 * Persists a controller user and converts it to and from the User DTO and a protobuf message. A
 * user holds direct roles, group memberships and account roles of its own account. Its effective
 * role set is the union of the direct roles and the roles reached through account roles, held
 * either directly or through groups; JPQL queries on the thread's EntityManager read that union.
 * doFromDTO sets the provider type before the provider unique name, so INTERNAL users take their
 * user name as the unique name. Deletion is only a flag, and whether the user is the agent, system
 * or root user is worked out from names and cached per instance.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.UserPreferences;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

@Entity
@EntityListeners({ MetadataChangeListenerProxy.class})
@Table(name = "user")
@MappedEntityType(EntityType.USER)
public class UserEntity extends AScopedConfigEntity<User> implements ILazyDeleteEntity {

	/**
	 * Version written into the user proto object.
	 */
	public static int USER_PROTO_VERSION = 1;

    // These three queries feed getMappedRoles: direct roles, roles of account roles assigned to
    // the user, and roles of account roles of the user's groups. Each binds :userId.
    private static final String FIND_DIRECT_MAPPED_KROLES_FOR_USER = "select distinct e.roles from UserEntity e where e.id = :userId";
    private static final String FIND_ACCOUNT_ROLE_MAPPED_KROLES_FOR_USER = "select distinct ar.roles from UserEntity e join e.accountRoles ar where e.id = :userId";
    private static final String FIND_ACCOUNT_ROLE_MAPPED_KROLES_FOR_USERS_GROUP = "select distinct ar.roles from UserEntity e join e.groups g join g.accountRoles ar where e.id = :userId";
    
	// Ids come from the row keyed user in the sequence table; allocationSize 1 means each new id
	// advances that row by one.
	@TableGenerator(name = "user", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "user", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "user")
	private Long id;

	@Column(name = "display_name")
	private String displayName;

	@Column(name = "encrypted_password")
	private String hashedPassword;

	private String email;

	// Always written together with providerUniqueNameHash through setProviderUniqueNameNoChecks,
	// so the two columns stay in step.
	@Column(name = "provider_unique_name", nullable = false)
	private String providerUniqueName;
	
	@Column(name = "provider_unique_name_hash", nullable = false)
	private String providerUniqueNameHash;

	@Enumerated(EnumType.STRING)
	@Column(name = "security_provider_type", nullable = false)
	private SecurityProviderType securityProviderType;

	// Only roles named agent or system get in through setRoles and addRole, and system only for a
	// built-in user. hasRole reads this collection, not the query-based union.
	@ManyToMany
	@JoinTable(name = "user_role_mapping",
			joinColumns = @JoinColumn(name = "user_id"),
			inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Collection<RoleEntity> roles = new HashSet<RoleEntity>(); 

	/**
	 * Groups which this user is a member of
	 */
	@ManyToMany
	@JoinTable(name = "user_user_group_mapping",
			joinColumns = @JoinColumn(name = "user_id"),
			inverseJoinColumns = @JoinColumn(name = "user_group_id"))
	private Set<GroupEntity> groups = new HashSet<GroupEntity>();
	
	/**
	 * Account roles assigned directly to this user.  Note that these
	 * roles are in addition to the account roles of the group that
	 * this user is members of.
	 */
	@ManyToMany
	@JoinTable(name = "user_account_role_mapping",
			joinColumns = @JoinColumn(name = "user_id"),
			inverseJoinColumns = @JoinColumn(name = "account_role_id"))
	private Set<AccountRoleEntity> accountRoles = new HashSet<AccountRoleEntity>();

	/**
	 * Serialized name-value pairs of the user preferences.
	 */
	private String preferences;

	@Column(nullable = false)
	private boolean deleted;

	// The three transient flags cache the name checks; null means not yet computed for this
	// instance.
	@Transient
	private Boolean isAgentUser;
	
	@Transient
	private Boolean isSystemUser;
	
	@Transient
	private Boolean isRootUser;


	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	// Null, empty or whitespace-only names are rejected; for example "  " throws.
	public void setDisplayName(String displayName) {

		if (StringUtils.isBlank(displayName)) {
			throw new IllegalArgumentException("Display name is not specified");
		}

		this.displayName = displayName;
	}

	public String getHashedPassword() {
		return hashedPassword;
	}

	public void setHashedPassword(String hashedPassword) {
		this.hashedPassword = hashedPassword;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProviderUniqueName() {
		return providerUniqueName;
	}

	// For an INTERNAL user the call is ignored, because the unique name follows the user name.
	// Other providers must give a non-blank value, which is stored together with its hash.
	public void setProviderUniqueName(String providerUniqueName) {
		if(securityProviderType == SecurityProviderType.INTERNAL) {
			return;
		}
		if(StringUtils.isBlank(providerUniqueName)) {
			throw new IllegalArgumentException("provider unique name is not specified");
		}
		setProviderUniqueNameNoChecks(providerUniqueName);
	}

	public void setProviderUniqueNameNoChecks(String providerUniqueName) {
		this.providerUniqueName = providerUniqueName;
		this.providerUniqueNameHash = getUniqueHash(providerUniqueName);
	}

	public SecurityProviderType getSecurityProviderType() {
		return securityProviderType;
	}

	// Only INTERNAL, LDAP and SAML pass, and null counts as INTERNAL. Choosing INTERNAL also
	// overwrites the provider unique name and hash with the current getName(), so the name must
	// already be set for it to be used.
	public void setSecurityProviderType(SecurityProviderType securityProviderType) {
		if (securityProviderType != null) {
			switch (securityProviderType) {
				case INTERNAL:
				case LDAP:
				case SAML:
					break;
				default:
					throw new IllegalArgumentException("user security provider type [" + securityProviderType
							+ "] is not allowed");
			}
		}
		if (securityProviderType == null || securityProviderType == SecurityProviderType.INTERNAL) {
			this.securityProviderType = SecurityProviderType.INTERNAL;
			// for INTERNAL users the provider unique name is the user name
			this.setProviderUniqueNameNoChecks(this.getName());
		}
		else {
			this.securityProviderType = securityProviderType;
		}
	}

	public Collection<RoleEntity> getDirectMappedRoles() {
		return roles;
	}
	
	// Runs the three role queries on each call instead of returning the direct collection.
	public Collection<RoleEntity> getRoles() {
		return getMappedRoles();
	}
	
	// All entries are checked before the direct collection is replaced, so a rejected role leaves
	// the current roles untouched. Example: a non-built-in user given [agent, system] fails on
	// system.
	public void setRoles(Collection<RoleEntity> roles) {
		if (!isBuiltIn()) {
			for (RoleEntity role : roles) {
				if (role.getName().equals("system")) {
					throw new IllegalArgumentException("Cannot have system role");
				}
			}
		}
		
		for(RoleEntity role : roles) {
			checkAllowedRoles(role);
		}
		
		this.roles.clear();
		this.roles.addAll(roles);
	}
	
	public boolean addRole(RoleEntity role) {
		if(role == null) {
			throw new IllegalArgumentException("role is not specified");
		}
		// The allowed-name check runs before the built-in check, so an unknown name fails with
		// Invalid role even for a built-in user.
		checkAllowedRoles(role);
		if (!isBuiltIn() && role.getName().equals("system")) {
			throw new IllegalArgumentException("Cannot have system role");
		}

		return roles.add(role);
	}
	
	// Any name other than agent or system is rejected; a null role name fails with
	// NullPointerException.
	private void checkAllowedRoles(RoleEntity role) {
		String roleName = role.getName();
		if(!roleName.equals("agent") && !roleName.equals("system")) {
			throw new IllegalArgumentException("Invalid role: "+roleName);
		}
	}
	
	// Returns false for a group already present, without changing the set.
	public boolean addGroup(GroupEntity group) {
		if(group == null) {
			throw new IllegalArgumentException("group is not specified");
		}
		if(groups.contains(group)) {
			return false;
		}
		return groups.add(group);
	}
	
	public boolean removeGroup(GroupEntity group) {
		if(group == null) {
			throw new IllegalArgumentException("group is not specified");
		}
		return groups.remove(group);
	}

	// The view is read-only; changes go through addGroup and removeGroup.
	public Set<GroupEntity> getGroups() {
		return Collections.unmodifiableSet(groups);
	}
	
	public void addGroups(Collection<GroupEntity> groups) {
		if(groups == null) {
			throw new IllegalArgumentException("groups is not specified");
		}
		for(GroupEntity group : groups) {
			addGroup(group);
		}
	}
	
	public void removeGroups(Collection<GroupEntity> groups) {
		if(groups == null) {
			throw new IllegalArgumentException("groups is not specified");
		}
		for(GroupEntity group : groups) {
			removeGroup(group);
		}
		
	}
	
	/**
	 * Returns the account roles directly applied to this user.  This set is exclusive
	 * of the account roles from the group of which the user is a member.
	 */
	public Set<AccountRoleEntity> getAccountRoles() {
		return Collections.unmodifiableSet(accountRoles);
	}
	
	public void addAccountRole(AccountRoleEntity accountRole) {
		validateAccountRoleEntity(accountRole);
		accountRoles.add(accountRole);
	}
	
	public void removeAccountRole(AccountRoleEntity accountRole) {
		if(accountRole == null) {
			throw new IllegalArgumentException("account role is not specified");
		}
		accountRoles.remove(accountRole);
	}
	
	// The set is cleared before the entries are validated, so a null entry or one from another
	// account throws and leaves the user with no direct account roles.
	public void setAccountRoles(Collection<AccountRoleEntity> accountRoles) {
		if(accountRoles == null) {
			throw new IllegalArgumentException("account roles is not specified");	
		}
		this.accountRoles.clear();
		for(AccountRoleEntity accountRole : accountRoles) {
			validateAccountRoleEntity(accountRole);
		}
		this.accountRoles.addAll(accountRoles);
	}
	
	// An account role is accepted only if it belongs to the same account as this user, compared by
	// account id; null and foreign roles give the same message.
	private void validateAccountRoleEntity(AccountRoleEntity accountRole) {
		if(accountRole == null) {
			throw new IllegalArgumentException("account role doesn't exist");
		}
		if(!accountRole.getAccount().getId().equals(getAccount().getId())) {
			throw new IllegalArgumentException("account role doesn't exist");
		}
	}

	// Loads each id through the EntityManager; an id that finds nothing yields null, which
	// validateAccountRoleEntity rejects. A null or empty array leaves the set empty.
	private void setAccountRoles(long[] accountRoleIds, EntityManager entityManager) throws IllegalObjectStateException {
		accountRoles.clear();
		if (accountRoleIds == null || accountRoleIds.length == 0) { 
			return;
		}
		for (long accountRoleId : accountRoleIds) {
			AccountRoleEntity accountRole = entityManager.find(AccountRoleEntity.class, accountRoleId);
			validateAccountRoleEntity(accountRole);
			accountRoles.add(accountRole);
		}
	}
	
	// Returns the union of ids from direct account roles and from every group's account roles; an
	// id reached both ways appears once.
	private Set<Long> getAllAccountRoleIds() {
		Set<Long> accountRoles = new HashSet<Long>();
		for(AccountRoleEntity ar : this.accountRoles) {
			accountRoles.add(ar.getId());
		}
		
		for(GroupEntity ge : groups) {
			for(AccountRoleEntity ar : ge.getAccountRoles()) {
				accountRoles.add(ar.getId());
			}
		}
		return accountRoles;
	}

	// Parses the serialized preferences string into name-value pairs on each call.
	public UserPreferences getPreferences() {
		return new UserPreferences(getId(), NameValuePairFieldUtil.parseAndInternNameValuePairs(preferences));
	}

	// Order matters here: the provider type is set before the unique name, so for INTERNAL users
	// setProviderUniqueName sees INTERNAL and keeps the name-derived value instead of the DTO's.
	@Override
	protected void doFromDTO(User dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		setDisplayName(dto.getDisplayName());
		setEmail(dto.getEmail());
		setSecurityProviderType(dto.getSecurityProviderType());
		setProviderUniqueName(dto.getProviderUniqueName());
		setAccountRoles(dto.getAccountRoleIds(), entityManager);
	}
	
	// The summary carries the hashed password but no roles or account role ids.
	@Override
	protected User doToSummaryDTO() {
		User user = new User();

		populate(user);

		user.setDisplayName(displayName);
		user.setEmail(email);
		user.setProviderUniqueName(providerUniqueName);
		user.setSecurityProviderType(securityProviderType);
		user.setHashedPassword(hashedPassword);

		return user;
	}

	// Account role ids here are the direct ones only, while the roles are the full union from
	// getMappedRoles.
	@Override
	protected User doToDTO() {
		User user = doToSummaryDTO();
		user.setAccountRoleIds(AEntity.getIds(accountRoles));
		user.setRoles(toDTOs(getMappedRoles(), Role.class));

		return user;
	}
	
	// Collecting into a HashSet removes roles reachable by more than one path. For example, a role
	// mapped directly and also through a group's account role appears once. An EntityManager must
	// be bound to the current thread.
	private Set<RoleEntity> getMappedRoles() {
		Set<RoleEntity> roles = new HashSet<RoleEntity>();
		EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
		Query query = entityManager.createQuery(FIND_DIRECT_MAPPED_KROLES_FOR_USER);
		query.setParameter("userId", getId());
		List<RoleEntity> roleEntities = query.getResultList();
		roles.addAll(roleEntities);
		
		query = entityManager.createQuery(FIND_ACCOUNT_ROLE_MAPPED_KROLES_FOR_USER);
		query.setParameter("userId", getId());
		roleEntities = query.getResultList();
		roles.addAll(roleEntities);
		
		query = entityManager.createQuery(FIND_ACCOUNT_ROLE_MAPPED_KROLES_FOR_USERS_GROUP);
		query.setParameter("userId", getId());
		roleEntities = query.getResultList();
		roles.addAll(roleEntities);
		
		return roles;
	}

	// A null argument passes null properties to the converter.
	public void setPreferences(UserPreferences preferences) {
		NameValuePair[] properties = null;
		if (preferences != null) {
			properties = preferences.getProperties();
		}
		this.preferences = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(properties);
	}

	// Checks only the direct roles collection, not roles gained through account roles or groups.
	public boolean hasRole(String roleName) {
		for (RoleEntity role : roles) {
			if (role.getName().equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	// Computed from the name on the first call and cached for this instance.
	public boolean isAgentUser() {
		if (isAgentUser == null) {
			isAgentUser = isAgentUser(getName());
		}
		return isAgentUser;
	}
	
	public boolean isSystemUser() {
		if (isSystemUser == null) {
			isSystemUser = isSystemUser(getName(), getAccount().getName());
		}
		return isSystemUser;
	}
	
	public boolean isRootUser() {
		if (isRootUser == null) {
			isRootUser = isRootUser(getName(), getAccount().getName());
		}
		return isRootUser;
	}

	public static boolean isAgentUser(User user) {
		return user != null && isAgentUser(user.getName());
	}

	// Matches only the exact name singularity-agent.
	public static boolean isAgentUser(String userName) {
		return userName != null && "singularity-agent".equals(userName);
	}
	
	// Both the system and root checks need the exact user name and an account name that
	// AccountEntity.isSystemAccount accepts.
	public static boolean isSystemUser(String userName, String accountName) {
		return "system".equals(userName) && AccountEntity.isSystemAccount(accountName);
	}
	
	public static boolean isRootUser(String userName, String accountName) {
		return "root".equals(userName) && AccountEntity.isSystemAccount(accountName);
	}

	@Override
	public boolean isMarkedAsDeleted() {
		return deleted;
	}

	@Override
	public void markAsDeleted() {
		deleted = true;
	}

	// A deleted user cannot be restored through this method; it always throws.
	@Override
	public void reenable() {
		throw new UnsupportedOperationException();
	}
	
	// Effective role names come from getRoles, so building the proto runs the three queries.
	// Unlike doToDTO, the account role ids include those inherited from groups. The password is
	// set only when present, since protobuf setters reject null.
	public UserProto.User toProto() {
		UserProto.User.Builder builder = UserProto.User.newBuilder().
			setId(getId()).
			setName(getName()).
			setSecurityProviderType(getSecurityProviderType().name()).
			setAccountId(getAccount().getId()).
			setAccountName(getAccount().getName());
		if (getHashedPassword() != null) {
			builder.setHashedPassword(getHashedPassword());
		}

		for (RoleEntity roleEntity : getRoles()) {
			builder.addKrole(roleEntity.getName());
		}
		builder.addAllAccountRoleId(getAllAccountRoleIds());
		
		builder.setVersion(UserEntity.USER_PROTO_VERSION);

		return builder.build();
	}	
}

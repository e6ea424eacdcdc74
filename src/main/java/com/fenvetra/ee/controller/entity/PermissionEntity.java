/*
 * JPA entity for one role permission: an account role, the entity type and optional entity id it
 * applies to, an action name, and an allowed flag. doFromDTO validates input in a fixed order:
 * setAffectedEntity stores the type and then the id, and setAction then checks the action against
 * a static table of allowed actions per entity type, built once when the class loads. doToDTO
 * reads the stored strings back into enums, rebuilding the affected entity lazily. Entity type and
 * action are stored as enum constant names, so strings that match no constant read back as absent.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name = "legacy_permission", schema = "mds_rbac")
public class PermissionEntity extends AEntity<Permission> {

    /**
     * Ids come from the "permission" row of the shared "sequence" table. An allocation size of 1
     * means each new id is a fresh read and increment of that row, with no block of ids cached in
     * memory.
     */
    @TableGenerator(name = "permission", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "permission", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "permission")
    private Long id;

    /**
     * The owning role is loaded lazily and is required by the join column. It is set only through
     * the package-private setter, so code in this package links a permission to its role.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_role_id", nullable=false)
    private AccountRoleEntity accountRole;

    /**
     * Holds the EntityType constant name written by setEntityType. It is not updatable, so JPA
     * does not write a changed type for a row that already exists.
     */
    @Column(name = "entity_type", nullable = false, updatable = false)
    private String entityType;

    /**
     * Stays null when the permission covers every entity of its type; setEntityId leaves it unset
     * for an id of 0. It is also not updatable after insert.
     */
    @Column(name = "entity_id", nullable = true, updatable = false)
    private Long entityId;

    /**
     * PermissionAction constant name. The validated path is setAction(PermissionAction); the
     * String overload and setActionNoChecks write it with no check against the entity type.
     */
    @Column(name = "permission_action", nullable = false)
    private String action;

    /**
     * Cache for getAffectedEntity. It is transient, so it is not persisted and is rebuilt from
     * entityType and entityId after loading.
     */
    @Transient
    private EntityDefinition affectedEntity;

    private boolean allowed;

    /**
     * Read-only table used by setAction. The map and every set in it are wrapped unmodifiable, so
     * the shared static state cannot be changed after class initialisation.
     */
    private static final Map<EntityType, Set<PermissionAction>> allowedPermissionActionsByEntityType =
            Collections.unmodifiableMap(getAllowedPermissionActionsByEntityType());

    /**
     * Each helper puts its own keys into one HashMap, so their call order does not change the
     * result. Eleven entity types end up as keys, the same eleven that setEntityType accepts.
     */
    private static Map<EntityType, Set<PermissionAction>> getAllowedPermissionActionsByEntityType() {
        Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions =
                new HashMap<EntityType, Set<PermissionAction>>();
        getAccountEntityTypePermissions(entityTypeVsPermissionActions);
        getDashboardEntityTypePermissions(entityTypeVsPermissionActions);
        getDbMonEntityTypePermissions(entityTypeVsPermissionActions);
        getAnalyticsDashboardEntityTypePermissions(entityTypeVsPermissionActions);
        getApplicationEntityTypePermissions(entityTypeVsPermissionActions);
        getApplicationComponentEntityTypePermissions(entityTypeVsPermissionActions);
        getApplicationComponentNodeEntityTypePermissions(entityTypeVsPermissionActions);
        return entityTypeVsPermissionActions;
    }

    /**
     * Despite the get prefix, this and the other helpers return nothing and only add entries to
     * the map passed in. Application component nodes get exactly one action.
     */
    private static void getApplicationComponentNodeEntityTypePermissions(
            Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {

        Set<PermissionAction> appCompNodePerms = new HashSet<PermissionAction>();
        appCompNodePerms.add(PermissionAction.CONFIG_AGENT_OPERATIONS);
        entityTypeVsPermissionActions.put(EntityType.APPLICATION_COMPONENT_NODE,
                Collections.unmodifiableSet(appCompNodePerms));
    }

    /**
     * Component actions come wholly from PermissionAction's application configuration group. The
     * APPLICATION set below also includes that same group.
     */
    private static void getApplicationComponentEntityTypePermissions(
            Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        Set<PermissionAction> appCompPerms = new HashSet<PermissionAction>();
        appCompPerms.addAll(PermissionAction.getApplicationConfigurationPermissionActions());
        entityTypeVsPermissionActions.put(EntityType.APPLICATION_COMPONENT,
                Collections.unmodifiableSet(appCompPerms));
    }

    /**
     * Application actions are the generic VIEW, DELETE, EDIT and CREATE, plus the application
     * configuration group and many feature-specific actions. CREATE appears only here, so
     * setAction(CREATE) succeeds for APPLICATION but throws for DASHBOARD.
     */
    private static void getApplicationEntityTypePermissions(Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        Set<PermissionAction> appPerms = new HashSet<PermissionAction>();
        appPerms.add(PermissionAction.VIEW);
        appPerms.add(PermissionAction.DELETE);
        appPerms.add(PermissionAction.EDIT);
        appPerms.add(PermissionAction.VIEW_DBMON_UI);
        appPerms.add(PermissionAction.CONFIG_DBMON);
        appPerms.addAll(PermissionAction.getApplicationConfigurationPermissionActions());
        appPerms.add(PermissionAction.CONFIG_SIM);
        appPerms.add(PermissionAction.VIEW_SIM);
        appPerms.add(PermissionAction.MDS_ADMIN);
        appPerms.add(PermissionAction.NETVIZ_PCAP);
        appPerms.add(PermissionAction.NETVIZ_AGENT_PCAP_TRIGGER);
        appPerms.add(PermissionAction.ACI_APIC_TROUBLESHOOTING);
        appPerms.add(PermissionAction.DELETE_METRICS);
        appPerms.add(PermissionAction.DELETE_RSD);
        appPerms.add(PermissionAction.DELETE_ADDS);
        appPerms.add(PermissionAction.CREATE_EVENTS);
        appPerms.add(PermissionAction.CONFIG_NODE);
        appPerms.add(PermissionAction.CONFIG_HEALTH_METRIC_DEF);
        appPerms.add(PermissionAction.CREATE_WORKFLOW);
        appPerms.add(PermissionAction.CONFIG_BACKEND_INFO);
        appPerms.add(PermissionAction.CREATE);
        appPerms.add(PermissionAction.CONFIG_ACTION_SCHEDULE);
        entityTypeVsPermissionActions.put(EntityType.APPLICATION,
                Collections.unmodifiableSet(appPerms));

    }

    /**
     * Analytics dashboards allow only VIEW, DELETE and EDIT.
     */
    private static void getAnalyticsDashboardEntityTypePermissions(
            Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        Set<PermissionAction> analyticsDashboardPerms = new HashSet<PermissionAction>();
        analyticsDashboardPerms.add(PermissionAction.VIEW);
        analyticsDashboardPerms.add(PermissionAction.DELETE);
        analyticsDashboardPerms.add(PermissionAction.EDIT);
        entityTypeVsPermissionActions.put(EntityType.ANALYTICS_DASHBOARD,
                Collections.unmodifiableSet(analyticsDashboardPerms));
    }

    /**
     * Adds four keys. The two configuration types allow VIEW, EDIT, DELETE and
     * DBMON_CREATE_COLLECTOR, while the two data types allow only VIEW.
     */
    private static void getDbMonEntityTypePermissions(Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        Set<PermissionAction> dbMonConfigPerms = new HashSet<PermissionAction>();
        dbMonConfigPerms.add(PermissionAction.VIEW);
        dbMonConfigPerms.add(PermissionAction.DELETE);
        dbMonConfigPerms.add(PermissionAction.EDIT);
        dbMonConfigPerms.add(PermissionAction.DBMON_CREATE_COLLECTOR);
        entityTypeVsPermissionActions.put(EntityType.DB_MONITOR_CONFIG,
                Collections.unmodifiableSet(dbMonConfigPerms));

        Set<PermissionAction> dbMonCollectorDataPerms = new HashSet<PermissionAction>();
        dbMonCollectorDataPerms.add(PermissionAction.VIEW);
        entityTypeVsPermissionActions.put(EntityType.DBMON_COLLECTOR_DATA,
                Collections.unmodifiableSet(dbMonCollectorDataPerms));

        Set<PermissionAction> dbMonAccountDataPerms = new HashSet<PermissionAction>();
        dbMonAccountDataPerms.add(PermissionAction.VIEW);
        entityTypeVsPermissionActions.put(EntityType.DBMON_ACCOUNT_DATA,
                Collections.unmodifiableSet(dbMonAccountDataPerms));

        Set<PermissionAction> dbMonAccountConfigPerms = new HashSet<PermissionAction>();
        dbMonAccountConfigPerms.add(PermissionAction.VIEW);
        dbMonAccountConfigPerms.add(PermissionAction.EDIT);
        dbMonAccountConfigPerms.add(PermissionAction.DELETE);
        dbMonAccountConfigPerms.add(PermissionAction.DBMON_CREATE_COLLECTOR);
        entityTypeVsPermissionActions.put(EntityType.DBMON_ACCOUNT_CONFIGURATION,
                Collections.unmodifiableSet(dbMonAccountConfigPerms));
    }

    /**
     * One unmodifiable set instance is shared by both dashboard keys, so the two types always
     * allow the same actions.
     */
    private static void getDashboardEntityTypePermissions(Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        Set<PermissionAction> dashboardPerms = new HashSet<PermissionAction>();
        dashboardPerms.add(PermissionAction.VIEW);
        dashboardPerms.add(PermissionAction.DELETE);
        dashboardPerms.add(PermissionAction.EDIT);
        Set<PermissionAction> actions =
                Collections.unmodifiableSet(dashboardPerms);
        entityTypeVsPermissionActions.put(EntityType.DASHBOARD, actions);
        entityTypeVsPermissionActions.put(EntityType.DASHBOARD_V4, actions);
    }

    /**
     * Wraps the set from getAccountPermissions in an unmodifiable view. Later callers of that
     * public method get their own separate sets.
     */
    private static void getAccountEntityTypePermissions(Map<EntityType, Set<PermissionAction>> entityTypeVsPermissionActions) {
        entityTypeVsPermissionActions.put(EntityType.ACCOUNT, Collections.unmodifiableSet(getAccountPermissions()));
    }

  /**
   * Builds a new mutable HashSet on every call, so a caller may change its copy without affecting
   * the table. Duplicates from the addAll group are absorbed by the set.
   */
  public static Set<PermissionAction> getAccountPermissions() {
    Set<PermissionAction> accountPerms = new HashSet<>();
    accountPerms.add(PermissionAction.ADMINISTER_RBAC);
    accountPerms.add(PermissionAction.CONFIG_NOTIFICATIONS);
    accountPerms.add(PermissionAction.CONFIG_HTTP_REQUEST_ACTION_PLANS);
    accountPerms.add(PermissionAction.CONFIG_CUSTOM_EMAIL_ACTION_PLANS);
    accountPerms.add(PermissionAction.CONFIG_LDAP);
    accountPerms.add(PermissionAction.CONFIG_SAML);
    accountPerms.add(PermissionAction.MANAGE_MACHINE_SNAPSHOT);
    accountPerms.add(PermissionAction.EXECUTE_WORKFLOWS);
    accountPerms.add(PermissionAction.CREATE_APPLICATIONS);
    accountPerms.add(PermissionAction.CREATE_DASHBOARDS);
    accountPerms.add(PermissionAction.VIEW_BUSINESS_FLOW);
    accountPerms.add(PermissionAction.CREATE_WAR_ROOMS);
    accountPerms.add(PermissionAction.DBMON_CREATE_COLLECTOR);
    accountPerms.add(PermissionAction.ADMINISTER_LICENSE);
    accountPerms.add(PermissionAction.METER_CONFIG);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_API_KEYS);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_BUSINESS_JOURNEYS);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_EXPERIENCE_LEVEL_CONFIG);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_FIELDS);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_METRICS);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_CENTRALIZED_LOG_CONFIG);
    accountPerms.add(PermissionAction.ANALYTICS_CREATE_DASHBOARD);
    accountPerms.add(PermissionAction.ANALYTICS_MANAGE_ACCESS_FILTERS);
    accountPerms.add(PermissionAction.ANALYTICS_VIEW_UI);
    accountPerms.add(PermissionAction.CONFIG_UA);
    accountPerms.add(PermissionAction.VIEW_UA);
    accountPerms.add(PermissionAction.MDS_ADMIN);
    accountPerms.add(PermissionAction.CONFIG_SCHEDULED_REPORTS);
    accountPerms.add(PermissionAction.NETVIZ_PCAP);
    accountPerms.add(PermissionAction.NETVIZ_AGENT_CONFIGURATION);
    accountPerms.add(PermissionAction.NETVIZ_AGENT_DELETE);
    accountPerms.add(PermissionAction.NETVIZ_AGENT_DMM_CONFIG);
    accountPerms.add(PermissionAction.NETVIZ_AGENT_PCAP_TRIGGER);
    accountPerms.add(PermissionAction.NETVIZ_AGENT_STATE_CONFIG);
    accountPerms.add(PermissionAction.ACI_APIC_TROUBLESHOOTING);
    accountPerms.add(PermissionAction.VIEW_SCHEDULED_REPORTS);
    accountPerms.add(PermissionAction.EDIT_AGENT_CONFIG_TEMPLATE);
    accountPerms.add(PermissionAction.EDIT_EVENTS);
    accountPerms.add(PermissionAction.VIEW);
    accountPerms.add(PermissionAction.EDIT);
    // Adds a whole group of actions defined on PermissionAction. Individual adds before and after
    // it may overlap that group without creating duplicates.
    accountPerms.addAll(PermissionAction.getPermissionsForAccountPermissionCheck());
    accountPerms.add(PermissionAction.CONFIG_NODE);
    accountPerms.add(PermissionAction.CONFIG_CUSTOM_ALERT_ACTION);
    accountPerms.add(PermissionAction.CONFIG_COMPUTE_CENTER);
    accountPerms.add(PermissionAction.CONFIG);
    accountPerms.add(PermissionAction.CONFIG_MACHINE);
    accountPerms.add(PermissionAction.CONFIG_EVENT);
    accountPerms.add(PermissionAction.CONFIG_IMAGE);
    accountPerms.add(PermissionAction.CONFIG_IMAGE_REPOSITORY);
    accountPerms.add(PermissionAction.CONFIG_TASK_DEFINITION);
    accountPerms.add(PermissionAction.CONFIG_TASK);
    accountPerms.add(PermissionAction.DEBUG_GET_WIDGET_DATA);
    accountPerms.add(PermissionAction.VIEW_SECURITY_PRIVACY);
    return accountPerms;
  }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    void setAccountRole(AccountRoleEntity accountRole) {
        this.accountRole = accountRole;
    }

    /**
     * The result is computed once and cached. Later changes to entityType or entityId through the
     * setters do not refresh an already built definition.
     */
    public EntityDefinition getAffectedEntity() {
        // lazily built from the stored entity type and id
        if (this.affectedEntity == null) {

            // If the stored name matches no EntityType constant, orNull passes null to the
            // definition.
            EntityDefinition def = new EntityDefinition(this.getEntityType().orNull());

            // A null id (account-wide or type-wide permission) leaves the definition's id at
            // whatever EntityDefinition defaults to.
            if (this.entityId != null) {
                def.setEntityId(this.entityId);
            }

            this.affectedEntity = def;
        }

        return this.affectedEntity;
    }

    /**
     * Guava returns absent when the string names no EntityType constant. Callers turn absent into
     * an error or a null.
     */
    private Optional<EntityType> getEntityType() {
        return Enums.getIfPresent(EntityType.class, this.entityType);
    }


    /**
     * The type must be set before the id, because setEntityId reads the stored type to decide
     * whether an id of 0 is acceptable.
     */
    public void setAffectedEntity(EntityDefinition entityDefinition) {
        if (entityDefinition == null) {
            throw new IllegalArgumentException("affected entity is not specified");
        }

        this.setEntityType(entityDefinition.getEntityType());
        this.setEntityId(entityDefinition.getEntityId());
    }

    /**
     * The switch whitelists eleven types; any other enum value throws before the field is written.
     * The stored form is toString() of the constant, which getIfPresent later parses back by name.
     */
    private void setEntityType(EntityType entityType) {
        if (entityType == null) {
            throw new IllegalArgumentException("affected entity does not contain an entity type");
        }

        switch (entityType) {
            case ACCOUNT:
            case APPLICATION:
            case APPLICATION_COMPONENT:
            case APPLICATION_COMPONENT_NODE:
            case DASHBOARD:
            case DASHBOARD_V4:
            case DB_MONITOR_CONFIG:
            case DBMON_COLLECTOR_DATA:
            case DBMON_ACCOUNT_CONFIGURATION:
            case DBMON_ACCOUNT_DATA:
            case ANALYTICS_DASHBOARD:
                this.entityType = entityType.toString();
                break;
            default:
                throw new IllegalArgumentException("entity type [" + entityType + "] is not allowed for permission affected entity");
        }
    }

    /**
     * Rules traced by value. For a negative id, any type throws. For 0, the listed types pass and
     * entityId is left unchanged, while APPLICATION_COMPONENT and ANALYTICS_DASHBOARD throw
     * because they need a specific id. For a positive id, ACCOUNT throws and every other type
     * stores the id, e.g. APPLICATION with 42 stores 42.
     */
    private void setEntityId(long entityId) {
        // Guards against calls made before setEntityType, because the rules below depend on the
        // type.
        if (!this.getEntityType().isPresent()) {
            throw new NullPointerException("entity type must be set!");
        }

        EntityType entityType = this.getEntityType().get();

        if (entityId <= 0) {
            if (entityId < 0) {
                throw new IllegalArgumentException("affected entity does not allow entity id < 0; entity id:" + entityId);
            }

            switch (entityType) {
                case ACCOUNT:
                case APPLICATION:
                case APPLICATION_COMPONENT_NODE:
                case DASHBOARD:
                case DASHBOARD_V4:
                case DB_MONITOR_CONFIG:
                case DBMON_COLLECTOR_DATA:
                case DBMON_ACCOUNT_CONFIGURATION:
                case DBMON_ACCOUNT_DATA:
                    break;
                default:
                    throw new IllegalArgumentException("affected entity needs an entity id specified for entity type [" + entityType + "]");
            }
        } else {
            if (entityType == EntityType.ACCOUNT) {
                throw new IllegalArgumentException("ACCOUNT type affected entity must NOT have the entity id set");
            }

            this.entityId = entityId;
        }
    }

    /**
     * Absent when the stored string names no PermissionAction constant, for example one written
     * through setAction(String).
     */
    public Optional<PermissionAction> getAction() {
        return Enums.getIfPresent(PermissionAction.class, this.action);
    }

    /**
     * Needs the entity type stored first, then accepts only actions in that type's set. For
     * example, VIEW on DBMON_COLLECTOR_DATA passes, but EDIT on that type throws
     * IllegalArgumentException.
     */
    private void setAction(PermissionAction action) {
        if (action == null) {
            throw new IllegalArgumentException("permission action is not specified");
        }

        if (!this.getEntityType().isPresent()) {
            throw new NullPointerException("entity type must be set!");
        }

        Set<PermissionAction> allowedActions =
                PermissionEntity.allowedPermissionActionsByEntityType.get(this.getEntityType().get());

        // The null check covers a stored type that has no entry in the table, which is treated the
        // same as a disallowed action.
        if ((allowedActions != null) && (allowedActions.contains(action))) {
            this.setActionNoChecks(action);
        } else {
            throw new IllegalArgumentException("permission action [" + action + "] is not allowed for affected entity type [" + this.entityType + "]");
        }
    }

    /**
     * Writes the raw string with no validation, so getAction may later return absent.
     */
    @VisibleForTesting
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Skips the entity-type check and needs a non-null action, since toString is called on it
     * directly.
     */
    public void setActionNoChecks(PermissionAction action) {
        this.action = action.toString();
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * The order is required: setAction reads the entity type that setAffectedEntity has just
     * stored. Any IllegalArgumentException from validation propagates to the caller.
     */
    @Override
    protected void doFromDTO(Permission dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        this.setAffectedEntity(dto.getAffectedEntity());
        this.setAction(dto.getAction());
        this.setAllowed(dto.isAllowed());
    }

    @Override
    protected Permission doToDTO() {
        Permission dto = new Permission();

        dto.setId(this.getId());
        // Uses the cached affected entity, so a DTO built twice from the same entity carries the
        // same definition object.
        dto.setAffectedEntity(this.getAffectedEntity());
        dto.setAction(this.getAction().orNull());
        dto.setAllowed(this.isAllowed());
        return dto;
    }

    @Override
    public boolean equalsByValue(Object obj) {
        if (!(obj instanceof PermissionEntity)) {
            return false;
        }

        PermissionEntity other = (PermissionEntity) obj;

        return super.equalsByValue(other) &&
                Objects.equals(this.id, other.id) &&
                Objects.equals(this.entityType, other.entityType) &&
                Objects.equals(this.entityId, other.entityId) &&
                Objects.equals(this.action, other.action) &&
                this.allowed == other.allowed;
    }

    private static final long serialVersionUID = 1L;
}

/*
 * Holds one configuration scope: an account-owned entity tied to an application, with a scope
 * type, name, description, audit user names and lists of included and excluded entity references.
 * The constructors either pass only the id class to the parent or take an explicit id, and every
 * one of them starts both reference lists as fresh ArrayLists so the add methods can append. The
 * nested Builder turns one JDBC ResultSet row into an entity using the column labels in
 * DBConstants. The natural key and isValueEqual both rest on the name and the application id.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.ScopedConfigEntity;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Configuation Scope
 */
public class ConfigScopeEntity extends ScopedConfigEntity<UuidEntityId, ApplicationIdScopedNameNaturalKey> {

    /**
     * Protobuf scope type; the constructors that take no type leave it null until setType is
     * called, as Builder.build does from the scope_type column.
     */
    private Config.Scope.Type                             type;
    private String                                        description;
    private UuidEntityId                                  applicationId;
    private String                                        createdByUserName;
    private String                                        modifiedByUserName; 
    
    /**
     * Both lists are mutable and their getters return them as they are, so a caller's changes
     * reach the entity; the add methods need them non-null, so passing null to a setter makes a
     * later add throw NullPointerException.
     */
    private List<EntityReference<?>>                      includedEntities;
    private List<EntityReference<?>>                      excludedEntities;

    static {
        // Runs only when the JVM has assertions enabled, and checks that the type id declared in
        // ConfigMetadata names this exact class; a mismatch throws AssertionError while the class
        // is initialized.
        assert ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getName().equals(ConfigScopeEntity.class.getName());
    }

    /**
     * Config scope entity with a generated id
     * @param name
     * @param accountId
     * @param type
     * @param appId
     */
    public ConfigScopeEntity(String name, UuidEntityId accountId, Config.Scope.Type type, UuidEntityId appId) {

        // Passes the id class rather than an id, so the id is left to the parent constructor;
        // description and the audit fields stay null here.
        super(UuidEntityId.class, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, accountId);

        this.type = type;
        this.setName(name);
        this.applicationId = appId;
        this.includedEntities =  new ArrayList<>();
        this.excludedEntities =  new ArrayList<>();
   }

    /**
     * Config scope entity with a generated id
     * @param name Scope Name
     * @param accountId
     * @param appId
     */
    public ConfigScopeEntity(String name, UuidEntityId accountId, UuidEntityId appId) {

        // Same as the constructor above but without a type, so type stays null until setType is
        // called.
        super(UuidEntityId.class, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, accountId);
        this.setName(name);
        this.applicationId = appId;
        this.includedEntities =  new ArrayList<>();
        this.excludedEntities =  new ArrayList<>();
   }

    // new entity with Id only field constructor
    public ConfigScopeEntity(UuidEntityId id, UuidEntityId accountId, UuidEntityId appId) {
        // Used by the Builder. Name and type are left null here; both entity lists start empty,
        // and the Builder does not set the lists.
        super(id, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, accountId);
        this.applicationId = appId;
        this.includedEntities =  new ArrayList<>();
        this.excludedEntities =  new ArrayList<>();
    }

    // new entity with all fields constructor
    public ConfigScopeEntity(UuidEntityId id, String name, UuidEntityId accountId, Config.Scope.Type type, UuidEntityId appId) {
        // Delegates with null summary lists, which getEntityRefList turns into two empty lists, so
        // both reference lists end up non-null.
        this(id, name, accountId, type, null, null, appId);
        this.applicationId = appId;
    }

    // new entity with all fields constructor
    public ConfigScopeEntity(UuidEntityId id, String name, UuidEntityId accountId, Config.Scope.Type type, List<CommonModel.ObjectSummary> includedEntities,
        List<CommonModel.ObjectSummary> excludedEntities, UuidEntityId appId) {
        super(id, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, accountId);
        
        this.type = type;
        this.setName(name);
        this.applicationId = appId;
        // Both lists come out empty whatever summaries are passed; references are filled in
        // afterwards with the setters or add methods, as ConfigScopeMapper does.
        this.includedEntities = getEntityRefList(includedEntities);
        this.excludedEntities = getEntityRefList(excludedEntities);
    }

    // summaries are not converted; the returned list is always empty
    private List<EntityReference<?>> getEntityRefList(List<CommonModel.ObjectSummary> summaryList) {
        
        // A null summary list also yields an empty list here, whereas
        // ConfigScopeMapper.getEntityRefList returns null for null input.
        List<EntityReference<?>> entityReferenceList = new ArrayList<>();
        
        if (summaryList != null) {
            for (CommonModel.ObjectSummary summary : summaryList) {
            }
        }
        return entityReferenceList;

    }


    @Override
    public ApplicationIdScopedNameNaturalKey getNaturalKey() {
        // The key is built from application id, name and account id in that order, so two scopes
        // with the same name in one application and account share a natural key.
        return new ApplicationIdScopedNameNaturalKey(applicationId, getName(),getAccountId());
    }

    /**
     * isValueEqual
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // Requires the exact class, so an instance of a subclass is never value-equal, even when
        // its fields match.
        if ((obj == null) || !obj.getClass().equals(ConfigScopeEntity.class))
            return false;

        ConfigScopeEntity other = (ConfigScopeEntity) obj;
        // Value equality is the parent's equals plus name and application id; type, description,
        // user names and both reference lists are not compared, so two scopes that differ only in
        // those count as equal.
        return (super.equals(other) && (Objects.equals(getName(), other.getName()) && (Objects.equals(getApplicationId(), other.getApplicationId())))) ;

    }

    // ACCESSOR FUNCTIONS

    public Config.Scope.Type getType() {
        return this.type;
    }

    public void setType(Config.Scope.Type type) {
        this.type = type;
    }

    

    public List<EntityReference<?>> getIncludedEntities() {
        return this.includedEntities;
    }

    public void setIncludedEntities(List<EntityReference<?>> includedEntities) {
        this.includedEntities = includedEntities;
    }
    
    public List<EntityReference<?>> getExcludedEntities() {
        return this.excludedEntities;
    }

    public void setExcludedEntities(List<EntityReference<?>> excludedEntities) {
        this.excludedEntities = excludedEntities;
    }

    public void addIncludedEntity(EntityReference<?> entityReference) {
        // Appends to the live list, and a second add of the same reference keeps both, since a
        // List does not drop duplicates.
        this.includedEntities.add(entityReference);
        
    }

    public void addExcludedEntity(EntityReference<?> entityReference) {
        this.excludedEntities.add(entityReference);
     }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public UuidEntityId getApplicationId() {
        return applicationId;
    }
	public void setApplicationId(UuidEntityId applicationId) {
		this.applicationId = applicationId;
	}
    
    public String getCreatedByUserName() {
        return createdByUserName;
    }
    
    public void setCreatedByUserName(String createdByUserName) {
        this.createdByUserName = createdByUserName;
    }

    public String getModifiedByUserName() {
        return modifiedByUserName;
    }
    
    public void setModifiedByUserName(String modifiedByUserName) {
        this.modifiedByUserName = modifiedByUserName;
    }

    /**
     * Persistence mapper
     *
     */
    public static class Builder {

        /**
         * Expects the cursor to be on a row already; it reads columns by the labels in DBConstants
         * and never advances the ResultSet.
         */
        public ConfigScopeEntity build (ResultSet resultSet) throws SQLException {

            String id = resultSet.getString(DBConstants.ID_SQL_PARAMETER);
            String accountId = resultSet.getString(DBConstants.ACCOUNT_SQL_PARAMETER);
            String appId = resultSet.getString(DBConstants.APP_ID_SQL_PARAMETER);

            // Uses the id-only constructor, which leaves name and type null until the setters
            // below run; the reference lists stay empty.
            ConfigScopeEntity scopeEntity = new ConfigScopeEntity(
					EntityId.createEntityId(id, UuidEntityId.class),
                new UuidEntityId(accountId), UuidEntityId.safeGetUUIDEntityId(appId));


            String name = resultSet.getString(DBConstants.NAME_SQL_PARAMETER);
            // JDBC getLong returns 0 for SQL NULL, so a row with no version, created_on or
            // modified_on yields 0 instead of failing.
            long version = resultSet.getLong(DBConstants.VERSION_SQL_PARAMETER);
            String description = resultSet.getString(DBConstants.DESCRIPTION_SQL_PARAMETER);
            long createdOn = resultSet.getLong(DBConstants.CREATED_ON_SQL_PARAMETER);
            long modifiedOn = resultSet.getLong(DBConstants.MODIFIED_ON_SQL_PARAMETER);
            String createdBy = resultSet.getString(DBConstants.CREATED_BY_SQL_PARAMETER);
            String createdByUserName = resultSet.getString(DBConstants.CREATED_BY_USER_NAME_SQL_PARAMETER);
            String modifiedBy = resultSet.getString(DBConstants.MODIFIED_BY_SQL_PARAMETER);
            String modifiedByUserName = resultSet.getString(DBConstants.MODIFIED_BY_USER_NAME_SQL_PARAMETER);
            String scopeType = resultSet.getString(DBConstants.SCOPE_TYPE_SQL_PARAMETER);

            scopeEntity.setName(name);
            scopeEntity.setVersion(version);
            scopeEntity.setDescription(description);

            scopeEntity.setCreatedOn(createdOn);
            scopeEntity.setModifiedOn(modifiedOn);

            scopeEntity.setCreatedBy(EntityId.createEntityId(createdBy, UuidEntityId.class));
            scopeEntity.setModifiedBy(EntityId.createEntityId(modifiedBy, UuidEntityId.class));

            // Enum valueOf needs the exact constant name: a NULL scope_type throws
            // NullPointerException and an unknown name throws IllegalArgumentException, so the
            // whole row fails to build.
            scopeEntity.setType(Config.Scope.Type.valueOf(scopeType));
            scopeEntity.setCreatedByUserName(createdByUserName);
            scopeEntity.setModifiedByUserName(modifiedByUserName);

            return scopeEntity;
        }
    }

    /*
     * Config scope entity DB constants
     */
    public static class DBConstants {
        /**
         * Column labels read by Builder.build; each must match a label in the SQL select that
         * produced the ResultSet, or getString and getLong throw SQLException.
         */
        public static final String ID_SQL_PARAMETER             = "id";
        public static final String ACCOUNT_SQL_PARAMETER        = "account_id";
        public static final String NAME_SQL_PARAMETER           = "name";
        public static final String VERSION_SQL_PARAMETER        = "version";
        public static final String DESCRIPTION_SQL_PARAMETER    = "description";

        public static final String MODIFIED_ON_SQL_PARAMETER   = "modified_on";
        public static final String MODIFIED_BY_SQL_PARAMETER   = "modified_by";
        public static final String MODIFIED_BY_USER_NAME_SQL_PARAMETER   = "modified_by_user_name";
        public static final String CREATED_ON_SQL_PARAMETER    = "created_on";
        public static final String CREATED_BY_SQL_PARAMETER    = "created_by";
        public static final String CREATED_BY_USER_NAME_SQL_PARAMETER    = "created_by_user_name";
        public static final String APP_ID_SQL_PARAMETER    = "application_id";



        public static final String SCOPE_TYPE_SQL_PARAMETER     = "scope_type";

    }
}

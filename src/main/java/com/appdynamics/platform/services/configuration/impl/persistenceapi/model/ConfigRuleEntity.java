/*
 * Holds the fields shared by every rule kind and builds the matching subclass from a database row.
 * Builder reads rule_type to pick the subclass, then sets the version; subclasses supply the rule
 * contents. isValueEqual adds name and application id to equals. DBConstants lists the column
 * names that rows are read by.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.appdynamics.platform.services.entitystore.model.entity.ScopedConfigEntity;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Base class for different kinds of rules supported by the Config Service.
 */
public abstract class ConfigRuleEntity extends ScopedConfigEntity<UuidEntityId, ConfigRuleKey> {

    static {
        // Runs only when assertions are enabled: it requires the registered rule type id's name to
        // equal this class's fully qualified name, which ties the metadata entry to this class.
        assert ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getName().equals(ConfigRuleEntity.class.getName());
    }

    /**
     * Plain fields; a freshly built entity has enabled false, priority 0 and null description and
     * agent type until the setters run.
     */
    private boolean enabled;

    private String description;

    private int priority;

    private Config.Rule.Type ruleType;

    private String agentType;

    private UuidEntityId applicationId;

    /**
     * Used when the id is already known; rule type and application id are fixed at construction
     * but can later be reset through setters.
     */
    protected ConfigRuleEntity(UuidEntityId id, UuidEntityId account, Config.Rule.Type ruleType, UuidEntityId applicationId) {
        super(id, ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID, account);
        this.ruleType = ruleType;
        this.applicationId = applicationId;
    }

    /**
     * Passes the id class instead of an id to the base class; otherwise it matches the constructor
     * above.
     */
    protected ConfigRuleEntity(UuidEntityId account, Config.Rule.Type ruleType, UuidEntityId applicationId) {
        super(UuidEntityId.class, ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID, account);
        this.ruleType = ruleType;
        this.applicationId = applicationId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Config.Rule.Type getRuleType() {
        return ruleType;
    }

    public void setRuleType(Config.Rule.Type ruleType) {
        this.ruleType = ruleType;
    }

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public UuidEntityId getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(UuidEntityId applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Subclasses store their own rule body, so the string form of it is exposed only through these
     * two methods.
     */
    public abstract String getRuleContents();

    public abstract void setRuleContents(String ruleContents);

    public static class Builder {

        /**
         * Returns null when no subclass matches. For example, a row with rule_type "TX_MATCH_RULE"
         * goes to TxMatchRuleEntity.Builder, while any other value or a null column leaves
         * ruleEntity null.
         */
        public ConfigRuleEntity build(ResultSet result) throws SQLException {
            ConfigRuleEntity ruleEntity = null;
            String ruleType = result.getString(DBConstants.RULE_TYPE_SQL_PARAMETER);
            // Compares in this order so that a null column value gives false rather than an
            // exception.
            if (Config.Rule.Type.TX_MATCH_RULE.name().equals(ruleType)) {
                ruleEntity = new TxMatchRuleEntity.Builder().build(result);
            }
            // The version is set here and not in each subclass builder, and only when an entity
            // was produced.
            if (ruleEntity != null) {
                ruleEntity.setVersion(result.getLong(DBConstants.VERSION_SQL_PARAMETER));
            }
            return ruleEntity;
        }
    }

    @Override
    public boolean isValueEqual(Persistable obj) {
        // getSuperclass must be exactly ConfigRuleEntity, so only direct subclasses pass; a
        // subclass of a subclass returns false even if every field matches.
        if (obj == null || !obj.getClass().getSuperclass().equals(ConfigRuleEntity.class)) {
            return false;
        }
        else {
            ConfigRuleEntity other = (ConfigRuleEntity) obj;
            // Value equality needs the inherited equals to hold and also equal names and
            // application ids; Objects.equals treats two nulls as equal.
            return equals(other)
                    && Objects.equals(getName(), other.getName())
                    && Objects.equals(getApplicationId(), other.getApplicationId());
        }
    }

    /**
     * Column names the builders read rows by; renaming a database column means changing the
     * matching constant here.
     */
    public interface DBConstants {

        String ID_SQL_PARAMETER = "id";
        String ACCOUNT_SQL_PARAMETER = "account_id";
        String NAME_SQL_PARAMETER = "name";
        String VERSION_SQL_PARAMETER = "version";
        String DESCRIPTION_SQL_PARAMETER = "description";
        String MODIFIED_ON_SQL_PARAMETER = "modified_on";
        String MODIFIED_BY_SQL_PARAMETER = "modified_by";
        String MODIFIED_BY_USER_NAME_SQL_PARAMETER = "modified_by_user_name";
        String CREATED_ON_SQL_PARAMETER = "created_on";
        String CREATED_BY_SQL_PARAMETER = "created_by";
        String CREATED_BY_USER_NAME_SQL_PARAMETER = "created_by_user_name";
        String APP_ID_SQL_PARAMETER = "application_id";
        String ENABLED_SQL_PARAMETER = "enabled";
        String PRIORITY_SQL_PARAMETER = "priority";
        String RULE_TYPE_SQL_PARAMETER = "rule_type";
        String AGENT_TYPE_SQL_PARAMETER = "agent_type";
        String RULE_CONTENTS_SQL_PARAMETER = "rule_contents";

    }

}

/*
 * Persists a transaction-match rule as a ConfigRuleEntity whose type-specific payload is a
 * protobuf TxMatchRule, kept in the database as JSON text. The nested Builder turns one ResultSet
 * row into an entity: it sets the common rule fields, then hands the rule_contents column to
 * setRuleContents, which parses it back into the protobuf. getRuleContents does the reverse
 * conversion. The payload field is mutable and stays null until a setter or the parse fills it.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleKey;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TxMatchRuleEntity extends ConfigRuleEntity {

    static {

        // sanity check
        assert ConfigMetadata.TX_MATCH_RULE_ENTITY_TYPE_ID.getIdString().equals(TxMatchRuleEntity.class.getName());
    }

    private Config.TxMatchRule txMatchRule;

    public Config.TxMatchRule getTxMatchRule() {
        return txMatchRule;
    }

    public void setTxMatchRule(final Config.TxMatchRule txMatchRule) {
        this.txMatchRule = txMatchRule;
    }

    /**
     * The superclass takes accountId before applicationId, the reverse of this constructor's
     * order. The rule type is fixed to TX_MATCH_RULE here.
     */
    public TxMatchRuleEntity(final UuidEntityId entityId,
                             final UuidEntityId applicationId,
                             final UuidEntityId accountId) {
        super(entityId, accountId, Config.Rule.Type.TX_MATCH_RULE, applicationId);
    }

    @Override
    public ConfigRuleKey getNaturalKey() {
        // Two rules in the same application with the same name and description produce the same
        // key, even if their match payloads differ.
        return new ConfigRuleKey(getApplicationId(), getName(), getDescription());
    }

    @Override
    public boolean isValueEqual(final Persistable obj) {
        // After the shared value checks pass, the exact-class test excludes subclasses. The final
        // answer comes from the equals method inherited from the superclass.
        if (!super.isValueEqual(obj)) {return false;}
        if (obj == null || !obj.getClass().equals(TxMatchRuleEntity.class)) {return false;}
        return this.equals(obj);
    }

    @Override
    public String getRuleContents() {
        // Jackson with the protobuf module writes the message as JSON, building a new mapper on
        // every call. If serialization throws, the stack trace is printed and the empty string is
        // returned.
        String retVal = "";
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new ProtobufModule());
        try {
            retVal = mapper.writeValueAsString(this.txMatchRule);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    public void setRuleContents(String ruleContents) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new ProtobufModule());

        try {
            // If parsing throws, the trace is printed and txMatchRule keeps its previous value,
            // which for a freshly built entity is null.
            this.txMatchRule = mapper.readValue(ruleContents, Config.TxMatchRule.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        /**
         * Reads the row the ResultSet cursor currently points at, so the caller must advance the
         * cursor first. Under JDBC, SQL NULL in enabled, priority, created_on or modified_on comes
         * back as false or 0 rather than failing.
         */
        public TxMatchRuleEntity build(final ResultSet result) throws SQLException {
            final String guid = result.getString("id");
            final String appId = result.getString("application_id");

            final TxMatchRuleEntity ruleEntity =
                    new TxMatchRuleEntity(new UuidEntityId(guid),
                                                 UuidEntityId.safeGetUUIDEntityId(appId),
                                                 new UuidEntityId(result.getString("account_id")));

            final String name = result.getString("name");
            final Boolean enabled = result.getBoolean("enabled");
            final String description = result.getString("description");
            final int priority = result.getInt("priority");
            final long createdOn = result.getLong("created_on");
            final long modifiedOn = result.getLong("modified_on");
            final String createdByGuid = result.getString("created_by");
            final String modifiedByGuid = result.getString("modified_by");
            final String ruleType = result.getString("rule_type");
            final String agentType = result.getString("agent_type");
            final String ruleContents = result.getString("rule_contents");

            ruleEntity.setName(name);
            ruleEntity.setEnabled(enabled);
            ruleEntity.setDescription(description);
            ruleEntity.setPriority(priority);
            ruleEntity.setCreatedOn(createdOn);
            ruleEntity.setModifiedOn(modifiedOn);
            ruleEntity.setCreatedBy(new UuidEntityId(createdByGuid));
            ruleEntity.setModifiedBy(new UuidEntityId(modifiedByGuid));
            // valueOf throws IllegalArgumentException when the stored text does not exactly match
            // a Config.Rule.Type constant name.
            ruleEntity.setRuleType(Config.Rule.Type.valueOf(ruleType));
            ruleEntity.setAgentType(agentType);

            ruleEntity.setRuleContents(ruleContents);

            return ruleEntity;
        }
    }


}

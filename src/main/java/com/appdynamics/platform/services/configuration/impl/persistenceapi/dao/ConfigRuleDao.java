/*
 * Declares rule persistence on top of the generic EntityDao keyed by UuidEntityId and
 * ConfigRuleKey, adding batch reads, a batch delete and an existence check.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleKey;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;

public interface ConfigRuleDao extends EntityDao<UuidEntityId, ConfigRuleKey, ConfigRuleEntity> {

    /**
     * These extra methods take rule and parent ids as plain strings, not as UuidEntityId like the
     * inherited key types.
     */
    List<ConfigRuleEntity> getRules(String parentId, List<String> ruleIds);

    void delete(List<String> ruleUUIDList);

    /**
     * Returns a list of strings, which lets a caller compare it with the ids it passed in.
     */
    List<String> getExistingRules(List<String> ruleIds);

    List<ConfigRuleEntity> getAll(List<String> ruleIds);
}

/*
 * Declares JDBI SQL-object statements over configrule and entity_relationship that take id lists,
 * used through Handle.attach. The StringTemplate locator expands each list bound with BindIn into
 * one placeholder per element, so every list argument must be non-empty to produce valid SQL. None
 * of these statements filter by account. The Transactional mixin lets callers group these calls in
 * one transaction.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers.ConfigRuleResultSetMapper;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers.RuleEntityMappingResultSetMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.RuleEntityMapping;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;
import org.skife.jdbi.v2.sqlobject.mixins.Transactional;
import org.skife.jdbi.v2.sqlobject.stringtemplate.UseStringTemplate3StatementLocator;
import org.skife.jdbi.v2.unstable.BindIn;

@UseStringTemplate3StatementLocator
public interface JDBIConfigRuleDaoInternal extends Transactional<JDBIConfigRuleDaoInternal> {
    
    @SqlQuery("SELECT * FROM configrule WHERE id in (<ids>)")
    @RegisterMapper(ConfigRuleResultSetMapper.class)
    List<ConfigRuleEntity> getAll(@BindIn(value = "ids") List<String> ruleIds);

    @SqlUpdate("DELETE from configrule where id in (<ids>)")
    void delete(@BindIn(value = "ids") List<String> ruleIds);

    @SqlQuery("SELECT id from configrule where id in (<ids>)")
    List<String> getExistingRules(@BindIn(value = "ids") List<String> ruleIds);

    /**
     * Reads relationship rows of one type from the left side, returning the rhs ids linked to the
     * given lhs ids; getScopeRuleMapping does the same lookup from the right side.
     */
    @SqlQuery("SELECT lhs_id, rhs_id FROM entity_relationship WHERE rel_type_id = :type and lhs_id in (<ids>)")
    @RegisterMapper(RuleEntityMappingResultSetMapper.class)
    List<RuleEntityMapping> getRuleScopeMapping(@Bind("type")String type, @BindIn(value = "ids") List<String> ids);

    @SqlQuery("SELECT lhs_id, rhs_id FROM entity_relationship WHERE rel_type_id = :type and rhs_id in (<ids>)")
    @RegisterMapper(RuleEntityMappingResultSetMapper.class)
    List<RuleEntityMapping> getScopeRuleMapping(@Bind("type") String type, @BindIn(value = "ids") List<String> ids);

    /**
     * Returns rules of one agent type linked to any given scope through the fixed rule-to-scope
     * relationship type. A rule linked to several of those scopes appears once, since the filter
     * uses IN rather than a join.
     */
    @SqlQuery("SELECT * FROM configrule WHERE agent_type = :agentType AND " +
                        "id IN (SELECT lhs_id FROM entity_relationship WHERE rel_type_id = 'ConfigRuleEntity:configRuleScope:ConfigScopeEntity' " +
                        " AND rhs_id in (<scopeIds>))")
    @RegisterMapper(ConfigRuleResultSetMapper.class)
    List<ConfigRuleEntity> getRules(@Bind("agentType") String agentType, @BindIn(value = "scopeIds") List<String> scopeIds);
}

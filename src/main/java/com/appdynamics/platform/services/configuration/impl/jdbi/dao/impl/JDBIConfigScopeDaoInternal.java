/*
 * Declares JDBI SQL-object statements over configuration_scope and its entity_relationship links,
 * attached to a Handle like the rule interface. Relationship lookups start from given lhs ids and
 * return either scope ids with names or bare references carrying the rhs type. The type queries
 * select one application's scopes of the listed scope types while leaving out the listed ids. Each
 * angle-bracket list is expanded by BindIn, so every list argument must be non-empty.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers.ConfigScopeResultSetMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.jdbi.dao.mappers.EntityRefMappingResultSetMapper;
import com.appdynamics.platform.services.entitystore.jdbi.dao.mappers.EntitySummaryResultSetMapper;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;
import org.skife.jdbi.v2.sqlobject.mixins.Transactional;
import org.skife.jdbi.v2.sqlobject.stringtemplate.UseStringTemplate3StatementLocator;
import org.skife.jdbi.v2.unstable.BindIn;

@UseStringTemplate3StatementLocator
public interface JDBIConfigScopeDaoInternal extends Transactional<JDBIConfigScopeDaoInternal> {

    /**
     * Removes scope rows by id only; this statement does not touch relationship rows that point to
     * them.
     */
    @SqlUpdate("DELETE from configuration_scope where id in (<ids>)")
    void delete(@BindIn(value = "ids") List<String> ruleIds);

    /**
     * The inner join drops relationship rows whose rhs id has no scope row. Each result pairs the
     * lhs id with the scope's id and name under the aliases lhsId, rhsId and rhsName.
     */
    @SqlQuery("SELECT lhsId, mcs.id as rhsId, mcs.name as rhsName FROM configuration_scope mcs " +
            "INNER JOIN (SELECT rhs_id, lhs_id as lhsId FROM entity_relationship WHERE rel_type_id = :type  " +
            "AND lhs_id IN (<ids>) order by lhs_id) mer ON (mer.rhs_id = mcs.id)" )
    @RegisterMapper(EntitySummaryResultSetMapper.class)
    List<EntityRelMappingWithShortSummary> getScopeSummaryForRules(@Bind("type")String type, @BindIn(value = "ids") List<String> ids);

    /**
     * Unlike getScopeSummaryForRules there is no join, so rhs ids come back with their rhs_type
     * even when no scope row exists for them.
     */
    @SqlQuery("SELECT lhs_id, rhs_id, rhs_type FROM entity_relationship WHERE rel_type_id = :type " +
            "AND lhs_id IN (<ids>)")
    @RegisterMapper(EntityRefMappingResultSetMapper.class)
    List<EntityRelMappingWithEntityRef> getRhsEntityRefForLhsEntity(@Bind("type")String type, @BindIn(value = "ids") List<String> ids);

    /**
     * excludedScopes must hold at least one element even when nothing is to be excluded, because
     * BindIn would otherwise produce an empty NOT IN list.
     */
    @SqlQuery("SELECT id from configuration_scope where application_id = :appId AND scope_type IN (<scopeTypes>) " +
                "AND id NOT IN (<excludedScopes>)")
    List<String> getScopeIdsByTypes(@Bind("appId") String appId, @BindIn(value = "scopeTypes") List<String> scopeTypes,
                             @BindIn(value = "excludedScopes") List<String> excludedScopes);

    /**
     * Same filter as getScopeIdsByTypes, but returns whole scope entities mapped by
     * ConfigScopeResultSetMapper.
     */
    @SqlQuery("SELECT * from configuration_scope where application_id = :appId AND scope_type IN (<scopeTypes>) " +
            "AND id NOT IN (<excludedScopes>)")
    @RegisterMapper(ConfigScopeResultSetMapper.class)
    List<ConfigScopeEntity> getScopesByTypes(@Bind("appId") String appId, @BindIn(value = "scopeTypes") List<String> scopeTypes,
                                   @BindIn(value = "excludedScopes") List<String> excludedScopes);
}

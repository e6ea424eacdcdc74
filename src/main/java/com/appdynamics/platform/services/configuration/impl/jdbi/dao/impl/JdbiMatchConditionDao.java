/*
 * Stores and loads the match conditions of a backend config rule in the match_condition table,
 * through a JDBI Handle given at construction. A read selects every row for one rule id and turns
 * each row into an entity with a shared, stateless mapper. A write replaces the rule's whole set
 * by deleting its rows and then inserting one row per entity. Ids and the match type are stored as
 * strings and parsed back when read.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.MatchConditionDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class JdbiMatchConditionDao implements MatchConditionDao {

  private static final String MATCH_CONDITION_TABLE = "match_condition";
  private static final String PARAM_BACKEND_CONFIG_RULE_ID = "backend_config_rule_id";
  private static final String PARAM_ID = "id";
  private static final String PARAM_MATCH_TYPE = "match_type";
  private static final String PARAM_PROPERTY_TO_MATCH = "property_to_match";
  private static final String PARAM_IS_NEGATIVE_CASE = "is_negative_case";
  private static final String PARAM_IS_ENABLED = "is_enabled";
  private static final String PARAM_MATCH_STRING = "match_string";

  /**
   * The column list and the named placeholders are built from the same constants, so a renamed
   * column stays in step across the INSERT, the SELECT and the mapper.
   */
  private static final String CREATE = "INSERT INTO `" + MATCH_CONDITION_TABLE + "` (" +
      "`" + PARAM_BACKEND_CONFIG_RULE_ID + "`, " +
      "`" + PARAM_ID + "`, " +
      "`" + PARAM_MATCH_TYPE + "`, " +
      "`" + PARAM_PROPERTY_TO_MATCH + "`, " +
      "`" + PARAM_IS_NEGATIVE_CASE + "`, " +
      "`" + PARAM_IS_ENABLED + "`, " +
      "`" + PARAM_MATCH_STRING + "`" +
      ") VALUES (" +
      ":" + PARAM_BACKEND_CONFIG_RULE_ID + ", " +
      ":" + PARAM_ID + ", " +
      ":" + PARAM_MATCH_TYPE + ", " +
      ":" + PARAM_PROPERTY_TO_MATCH + ", " +
      ":" + PARAM_IS_NEGATIVE_CASE + ", " +
      ":" + PARAM_IS_ENABLED + ", " +
      ":" + PARAM_MATCH_STRING + ")";

  /**
   * The query has no ORDER BY, so rows come back in whatever order the database returns them.
   */
  private static final String GET = "SELECT " +
      "`" + PARAM_BACKEND_CONFIG_RULE_ID + "`, " +
      "`" + PARAM_ID + "`, " +
      "`" + PARAM_MATCH_TYPE + "`, " +
      "`" + PARAM_PROPERTY_TO_MATCH + "`, " +
      "`" + PARAM_IS_NEGATIVE_CASE + "`, " +
      "`" + PARAM_IS_ENABLED + "`, " +
      "`" + PARAM_MATCH_STRING + "`" +
      " FROM `" + MATCH_CONDITION_TABLE + "`" +
      " WHERE `" + PARAM_BACKEND_CONFIG_RULE_ID + "` = :backend_config_rule_id";

    private static final String DELETE_BY_BACKENDCONFIG_ID = "DELETE FROM " +
            MATCH_CONDITION_TABLE +
            " WHERE " + PARAM_BACKEND_CONFIG_RULE_ID + "= :" + PARAM_BACKEND_CONFIG_RULE_ID;

  private final Handle handle;

  public JdbiMatchConditionDao(Handle handle) {this.handle = handle;}

  /**
   * The mapper holds no state, so one static instance serves every DAO and every query.
   */
  private final static MatchConditionMapper MAPPER = new MatchConditionMapper();

  @Override
  public Collection<MatchConditionEntity> get(UUID backendConfigEntityId) {
    // The rule id is bound as a string at position 0, which is the only placeholder in GET. A rule
    // with no rows gives an empty list.
    return handle.createQuery(GET)
        .bind(0, backendConfigEntityId.toString())
        .map(MAPPER)
        .list();
  }

  /**
   * Replacing is delete-then-insert. An empty collection leaves the rule with no conditions. If an
   * insert fails partway, this method does not undo the delete or the earlier inserts. Each row's
   * rule id comes from the entity itself, not from backendConfigRuleId.
   */
  @Override
  public void createOrReplace(Collection<MatchConditionEntity> matchConditionEntities, UUID backendConfigRuleId) {
    // first delete the existing match condition
      deleteByBackendConfigRuleId(backendConfigRuleId);
    // create new one
      matchConditionEntities.forEach(this::create);
  }

    private void deleteByBackendConfigRuleId(UUID backendConfigId) {
        handle.createStatement(DELETE_BY_BACKENDCONFIG_ID)
                .bind(PARAM_BACKEND_CONFIG_RULE_ID, backendConfigId.toString())
                .execute();
    }

    /**
     * Values are bound by name, so the order of the bind calls does not matter. The text from
     * getMatchType().toString() is what the mapper later passes to MatchType.valueOf, so the two
     * must agree.
     */
    public void create(MatchConditionEntity matchConditionEntity) {
        handle.createStatement(CREATE)
                .bind(PARAM_BACKEND_CONFIG_RULE_ID, matchConditionEntity.getBackendConfigRuleId().toString())
                .bind(PARAM_ID, matchConditionEntity.getId().toString())
                .bind(PARAM_MATCH_TYPE, matchConditionEntity.getMatchType().toString())
                .bind(PARAM_MATCH_STRING, matchConditionEntity.getMatchString())
                .bind(PARAM_PROPERTY_TO_MATCH, matchConditionEntity.getPropertyToMatch())
                .bind(PARAM_IS_ENABLED, matchConditionEntity.isEnabled())
                .bind(PARAM_IS_NEGATIVE_CASE, matchConditionEntity.isNegativeCase())
                .execute();
    }

    private static class MatchConditionMapper implements ResultSetMapper<MatchConditionEntity> {

    @Override
    public MatchConditionEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      // UUID.fromString throws IllegalArgumentException on a malformed stored id, and that fails
      // the whole query.
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_RULE_ID));
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      String matchString = r.getString(PARAM_MATCH_STRING);
      MatchType matchType = MatchType.valueOf(r.getString(PARAM_MATCH_TYPE));
      String propertyToMatch = r.getString(PARAM_PROPERTY_TO_MATCH);
      // getBoolean reads SQL NULL as false.
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      boolean isNegativeCase = r.getBoolean(PARAM_IS_NEGATIVE_CASE);

      // The arguments follow the order of MatchConditionEntity's constructor, not the order the
      // columns were read in, so keep them matched to that constructor.
      return new MatchConditionEntity(backendConfigId, id, matchType, propertyToMatch, isNegativeCase, isEnabled, matchString);
    }
  }
}

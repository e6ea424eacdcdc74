/*
 * Persists the naming configs of a backend config rule in a single naming_config table that holds
 * five kinds of config, told apart by a type column. createOrReplace deletes the rule's rows, then
 * picks an INSERT for each entity by its runtime class. Each INSERT fills only the shared columns
 * plus the columns of its own kind. A read runs one SELECT of all columns and hands each row to a
 * dispatching mapper, which reads the type value and delegates to the mapper for that kind. The
 * type strings written by the inserts must equal the switch cases in NamingConfigMapper, or the
 * rows cannot be read back.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.NamingConfigDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EdgeSegmentsEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EntirePropertyEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.GetterChainEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.RegexEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.SelectedSegmentsEntity;
import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class JdbiNamingConfigDao implements NamingConfigDao {

  private final Handle handle;

  private static final String TABLE_NAMING_CONFIG = "naming_config";

  /**
   * Column names also serve as the named-parameter names in the SQL below.
   */
  private static final String PARAM_ID = "id";
  private static final String PARAM_BACKEND_CONFIG_ID = "backend_config_rule_id";
  private static final String PARAM_PROPERTY_TO_EXTRACT = "property_to_extract";
  private static final String PARAM_IS_ENABLED = "is_enabled";
  // Selected Segments
  private static final String PARAM_SEGMENTS = "segments";
  /**
   * Several kinds share these delimiters: selected segments and edge segments use both, while
   * regex uses only the merge delimiter.
   */
  private static final String PARAM_MERGE_DELIMITER = "merge_delimiter";
  private static final String PARAM_SPLIT_DELIMITER = "split_delimiter";
  // Regex
  private static final String PARAM_REGEX = "regex";
  private static final String PARAM_GROUPS = "groups";
  // Getter Chain
  private static final String PARAM_GETTER_CHAIN = "getter_chain";
  // Edge Segments
  private static final String PARAM_EDGE_SEGMENT = "edge_segment";
  private static final String PARAM_NUMBER_OF_SEGMENTS = "number_of_segments";

  // General type
  private static final String PARAM_TYPE = "type";
  /**
   * These are the values stored in the type column. TYPE_REGEX and TYPE_GETTER_CHAIN have the same
   * text as PARAM_REGEX and PARAM_GETTER_CHAIN, but here they name a discriminator value, not a
   * column.
   */
  private static final String TYPE_SELECTED_SEGMENTS = "selected_segments";
  private static final String TYPE_EDGE_SEGMENTS = "edge_segments";
  private static final String TYPE_ENTIRE_PROPERTY = "entire_property";
  private static final String TYPE_REGEX = "regex";
  private static final String TYPE_GETTER_CHAIN = "getter_chain";

  /**
   * Selects the columns of every kind at once, so each row also carries columns that belong to
   * other kinds. Only the mapper chosen by type reads the ones it needs.
   */
  private static final String GET_NAMING_CONFIG = "SELECT "
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_TYPE + "`, "

      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      // selected segments
      + "`" + PARAM_SEGMENTS + "`, "
      + "`" + PARAM_MERGE_DELIMITER + "`, "
      + "`" + PARAM_SPLIT_DELIMITER + "`, "
      // regex
      + "`" + PARAM_REGEX + "`, "
      + "`" + PARAM_GROUPS + "`, "
      // getter chain
      + "`" + PARAM_GETTER_CHAIN + "`, "
      // edge segments
      + "`" + PARAM_EDGE_SEGMENT + "`, "
      + "`" + PARAM_NUMBER_OF_SEGMENTS + "` "

      + "FROM " + "`" + TABLE_NAMING_CONFIG + "`" + " "
      + "WHERE backend_config_rule_id = " + ":" + PARAM_BACKEND_CONFIG_ID;

  /**
   * Columns not listed here, such as regex or getter_chain, are left to the table's defaults. The
   * same holds for each of the other INSERTs.
   */
  private static final String CREATE_SELECTED_SEGMENTS = "INSERT INTO `" + TABLE_NAMING_CONFIG + "` ("
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      + "`" + PARAM_TYPE + "`, "

      + "`" + PARAM_SEGMENTS + "`, "
      + "`" + PARAM_MERGE_DELIMITER + "`, "
      + "`" + PARAM_SPLIT_DELIMITER + "`"
      + ") VALUES ("
      + ":" + PARAM_ID + ", "
      + ":" + PARAM_BACKEND_CONFIG_ID + ", "
      + ":" + PARAM_PROPERTY_TO_EXTRACT + ", "
      + ":" + PARAM_IS_ENABLED + ", "
      + ":" + PARAM_TYPE + ", "

      + ":" + PARAM_SEGMENTS + ", "
      + ":" + PARAM_MERGE_DELIMITER + ", "
      + ":" + PARAM_SPLIT_DELIMITER
      + ")";

  private static final String CREATE_REGEX = "INSERT INTO `" + TABLE_NAMING_CONFIG + "` ("
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      + "`" + PARAM_TYPE + "`, "

      + "`" + PARAM_REGEX + "`, "
      + "`" + PARAM_MERGE_DELIMITER + "`, "
      + "`" + PARAM_GROUPS + "`"
      + ") VALUES ("
      + ":" + PARAM_ID + ", "
      + ":" + PARAM_BACKEND_CONFIG_ID + ", "
      + ":" + PARAM_PROPERTY_TO_EXTRACT + ", "
      + ":" + PARAM_IS_ENABLED + ", "
      + ":" + PARAM_TYPE + ", "

      + ":" + PARAM_REGEX + ", "
      + ":" + PARAM_MERGE_DELIMITER + ", "
      + ":" + PARAM_GROUPS
      + ")";

  private static final String CREATE_GETTER_CHAIN = "INSERT INTO `" + TABLE_NAMING_CONFIG + "` ("
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      + "`" + PARAM_TYPE + "`, "

      + "`" + PARAM_GETTER_CHAIN + "`"
      + ") VALUES ("
      + ":" + PARAM_ID + ", "
      + ":" + PARAM_BACKEND_CONFIG_ID + ", "
      + ":" + PARAM_PROPERTY_TO_EXTRACT + ", "
      + ":" + PARAM_IS_ENABLED + ", "
      + ":" + PARAM_TYPE + ", "

      + ":" + PARAM_GETTER_CHAIN
      + ")";

  private static final String CREATE_ENTIRE_PROPERTY = "INSERT INTO `" + TABLE_NAMING_CONFIG + "` ("
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      + "`" + PARAM_TYPE + "`"
      + ") VALUES ("
      + ":" + PARAM_ID + ", "
      + ":" + PARAM_BACKEND_CONFIG_ID + ", "
      + ":" + PARAM_PROPERTY_TO_EXTRACT + ", "
      + ":" + PARAM_IS_ENABLED + ", "
      + ":" + PARAM_TYPE
      + ")";

  /**
   * Stores number_of_segments as an int and edge_segment as the enum constant's name, which
   * EdgeSegmentsMapper parses back with valueOf.
   */
  private static final String CREATE_EDGE_SEGMENTS = "INSERT INTO `" + TABLE_NAMING_CONFIG + "` ("
      + "`" + PARAM_ID + "`, "
      + "`" + PARAM_BACKEND_CONFIG_ID + "`, "
      + "`" + PARAM_PROPERTY_TO_EXTRACT + "`, "
      + "`" + PARAM_IS_ENABLED + "`, "
      + "`" + PARAM_TYPE + "`, "

      + "`" + PARAM_NUMBER_OF_SEGMENTS + "`, "
      + "`" + PARAM_MERGE_DELIMITER + "`, "
      + "`" + PARAM_SPLIT_DELIMITER + "`,"
      + "`" + PARAM_EDGE_SEGMENT + "`"
      + ") VALUES ("
      + ":" + PARAM_ID + ", "
      + ":" + PARAM_BACKEND_CONFIG_ID + ", "
      + ":" + PARAM_PROPERTY_TO_EXTRACT + ", "
      + ":" + PARAM_IS_ENABLED + ", "
      + ":" + PARAM_TYPE + ", "

      + ":" + PARAM_NUMBER_OF_SEGMENTS + ", "
      + ":" + PARAM_MERGE_DELIMITER + ", "
      + ":" + PARAM_SPLIT_DELIMITER + ", "
      + ":" + PARAM_EDGE_SEGMENT
      + ")";

  /**
   * Uses the multi-table DELETE form with backtick quoting, which is MySQL syntax. It removes
   * every row of the rule, whatever its type.
   */
  private static final String DELETE_BY_BACKENDCONFIG_ID = "DELETE `" + TABLE_NAMING_CONFIG + "` FROM `"
          + TABLE_NAMING_CONFIG + "` WHERE `" + TABLE_NAMING_CONFIG + "`.backend_config_rule_id = :" + PARAM_BACKEND_CONFIG_ID;

  /**
   * The mappers hold no state, so one static instance of each is shared by all DAO instances and
   * queries.
   */
  private static final EdgeSegmentsMapper EDGE_SEGMENTS_MAPPER = new EdgeSegmentsMapper();
  private static final EntirePropertyMapper ENTIRE_PROPERTY_MAPPER = new EntirePropertyMapper();
  private static final GetterChainMapper GETTER_CHAIN_MAPPER = new GetterChainMapper();
  private static final RegexMapper REGEX_MAPPER = new RegexMapper();
  private static final SelectedSegmentsMapper SELECTED_SEGMENTS_MAPPER = new SelectedSegmentsMapper();
  private static final NamingConfigMapper NAMING_CONFIG_MAPPER = new NamingConfigMapper();

  /**
   * The constructor is package-private, so instances are built by code in this package. The handle
   * runs every statement this DAO issues.
   */
  JdbiNamingConfigDao(Handle handle) {
    this.handle = handle;
  }

  /**
   * Deleting first makes the inserted set fully replace the old one, and an empty collection
   * leaves the rule with no naming configs. An unknown subclass throws IllegalStateException only
   * after the delete and any earlier inserts have run, and this method does not undo them. Each
   * row's rule id comes from the entity, not from backendConfigRuleId.
   */
  @Override
  public void createOrReplace(Collection<NamingConfigEntity> namingConfigEntities, UUID backendConfigRuleId) {
    // delete the existing naming configs associated with the current backend config
      deleteByBackendConfigRuleId(backendConfigRuleId);
    // then create new ones
    for (NamingConfigEntity namingConfigEntity : namingConfigEntities) {
      // The instanceof chain picks the overload, and with it the INSERT and the type value. Adding
      // a kind needs a branch here, an INSERT, a type constant and a case in NamingConfigMapper.
      if (namingConfigEntity instanceof SelectedSegmentsEntity) {
        createOrUpdate((SelectedSegmentsEntity) namingConfigEntity);
      } else if (namingConfigEntity instanceof RegexEntity) {
        createOrUpdate((RegexEntity) namingConfigEntity);
      } else if (namingConfigEntity instanceof GetterChainEntity) {
        createOrUpdate((GetterChainEntity) namingConfigEntity);
      } else if (namingConfigEntity instanceof EntirePropertyEntity) {
        createOrUpdate((EntirePropertyEntity) namingConfigEntity);
      } else if (namingConfigEntity instanceof EdgeSegmentsEntity) {
        createOrUpdate((EdgeSegmentsEntity) namingConfigEntity);
      } else {
        throw new IllegalStateException("Not a known NamingConfigEntity: " + namingConfigEntity);
      }
    }
  }

    private void deleteByBackendConfigRuleId(UUID backendConfigId) {
        handle.createStatement(DELETE_BY_BACKENDCONFIG_ID)
                .bind(PARAM_BACKEND_CONFIG_ID, backendConfigId.toString())
                .execute();
    }

    /**
     * Always inserts a new row; it never updates one. It binds the shared columns and the four
     * edge-segment columns. getEdgeSegment().name() is the text EdgeSegmentsMapper later reads
     * back with valueOf.
     */
    private void createOrUpdate(EdgeSegmentsEntity namingConfigEntity) {
    handle.createStatement(CREATE_EDGE_SEGMENTS)
        .bind(PARAM_ID, namingConfigEntity.getId().toString())
        .bind(PARAM_BACKEND_CONFIG_ID, namingConfigEntity.getBackendConfigId().toString())
        .bind(PARAM_PROPERTY_TO_EXTRACT, namingConfigEntity.getPropertyToExtract())
        .bind(PARAM_IS_ENABLED, namingConfigEntity.isEnabled())

        .bind(PARAM_MERGE_DELIMITER, namingConfigEntity.getMergeDelimiter())
        .bind(PARAM_SPLIT_DELIMITER, namingConfigEntity.getSplitDelimiter())
        .bind(PARAM_NUMBER_OF_SEGMENTS, namingConfigEntity.getNumberOfSegments())
        .bind(PARAM_EDGE_SEGMENT, namingConfigEntity.getEdgeSegment().name())

        .bind(PARAM_TYPE, TYPE_EDGE_SEGMENTS)
        .execute();
  }

  /**
   * Entire-property rows carry only the shared columns and the type.
   */
  private void createOrUpdate(EntirePropertyEntity namingConfigEntity) {
    handle.createStatement(CREATE_ENTIRE_PROPERTY)
        .bind(PARAM_ID, namingConfigEntity.getId().toString())
        .bind(PARAM_BACKEND_CONFIG_ID, namingConfigEntity.getBackendConfigId().toString())
        .bind(PARAM_PROPERTY_TO_EXTRACT, namingConfigEntity.getPropertyToExtract())
        .bind(PARAM_IS_ENABLED, namingConfigEntity.isEnabled())
        .bind(PARAM_TYPE, TYPE_ENTIRE_PROPERTY)
        .execute();
  }

  /**
   * Stores the getter chain as a single string, and GetterChainMapper returns it unparsed.
   */
  private void createOrUpdate(GetterChainEntity namingConfigEntity) {
    handle.createStatement(CREATE_GETTER_CHAIN)
        .bind(PARAM_ID, namingConfigEntity.getId().toString())
        .bind(PARAM_BACKEND_CONFIG_ID, namingConfigEntity.getBackendConfigId().toString())
        .bind(PARAM_PROPERTY_TO_EXTRACT, namingConfigEntity.getPropertyToExtract())
        .bind(PARAM_IS_ENABLED, namingConfigEntity.isEnabled())

        .bind(PARAM_GETTER_CHAIN, namingConfigEntity.getGetterChain())

        .bind(PARAM_TYPE, TYPE_GETTER_CHAIN)
        .execute();

  }

  /**
   * Regex rows also store a merge delimiter, which RegexMapper reads back. groups is stored and
   * returned as a string.
   */
  private void createOrUpdate(RegexEntity namingConfigEntity) {
    handle.createStatement(CREATE_REGEX)
        .bind(PARAM_ID, namingConfigEntity.getId().toString())
        .bind(PARAM_BACKEND_CONFIG_ID, namingConfigEntity.getBackendConfigId().toString())
        .bind(PARAM_PROPERTY_TO_EXTRACT, namingConfigEntity.getPropertyToExtract())
        .bind(PARAM_IS_ENABLED, namingConfigEntity.isEnabled())

        .bind(PARAM_REGEX, namingConfigEntity.getRegex())
        .bind(PARAM_MERGE_DELIMITER, namingConfigEntity.getMergeDelimiter())
        .bind(PARAM_GROUPS, namingConfigEntity.getGroups())

        .bind(PARAM_TYPE, TYPE_REGEX)
        .execute();
  }

  /**
   * segments is stored as given in one string column, and SelectedSegmentsMapper returns it
   * unparsed.
   */
  private void createOrUpdate(SelectedSegmentsEntity namingConfigEntity) {
    handle.createStatement(CREATE_SELECTED_SEGMENTS)
        .bind(PARAM_ID, namingConfigEntity.getId().toString())
        .bind(PARAM_BACKEND_CONFIG_ID, namingConfigEntity.getBackendConfigId().toString())
        .bind(PARAM_PROPERTY_TO_EXTRACT, namingConfigEntity.getPropertyToExtract())
        .bind(PARAM_IS_ENABLED, namingConfigEntity.isEnabled())

        .bind(PARAM_SEGMENTS, namingConfigEntity.getSegments())
        .bind(PARAM_MERGE_DELIMITER, namingConfigEntity.getMergeDelimiter())
        .bind(PARAM_SPLIT_DELIMITER, namingConfigEntity.getSplitDelimiter())

        .bind(PARAM_TYPE, TYPE_SELECTED_SEGMENTS)
        .execute();
  }

  /**
   * Copies the query result into a new mutable ArrayList. A rule with no rows gives an empty list.
   */
  @Override
  public Collection<NamingConfigEntity> get(UUID backendConfigEntityId) {
    Collection<NamingConfigEntity> namingConfigEntities = Lists.newArrayList();
    namingConfigEntities.addAll(getNamingConfigs(backendConfigEntityId));

    return namingConfigEntities;
  }


  /**
   * Every row goes through NAMING_CONFIG_MAPPER, so one row with an unknown type makes the whole
   * query throw.
   */
  private Collection<NamingConfigEntity> getNamingConfigs(UUID backendConfigEntityId) {
    return handle.createQuery(GET_NAMING_CONFIG)
        .bind(PARAM_BACKEND_CONFIG_ID, backendConfigEntityId.toString())
        .map(NAMING_CONFIG_MAPPER)
        .list();
  }

  private static class NamingConfigMapper implements ResultSetMapper<NamingConfigEntity> {

    @Override
    public NamingConfigEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      // A NULL type would make the string switch throw NullPointerException before it reaches the
      // fallback below.
      String type = r.getString(PARAM_TYPE);

      // Java requires switch case labels to be compile-time constants, so the TYPE_ values must
      // stay static final String literals.
      switch (type) {
        case TYPE_EDGE_SEGMENTS:
          return EDGE_SEGMENTS_MAPPER.map(index, r, ctx);
        case TYPE_ENTIRE_PROPERTY:
          return ENTIRE_PROPERTY_MAPPER.map(index, r, ctx);
        case TYPE_GETTER_CHAIN:
          return GETTER_CHAIN_MAPPER.map(index, r, ctx);
        case TYPE_SELECTED_SEGMENTS:
          return SELECTED_SEGMENTS_MAPPER.map(index, r, ctx);
        case TYPE_REGEX:
          return REGEX_MAPPER.map(index, r, ctx);
      }

      // Reached for any type value that matches no case, for example a misspelled value stored in
      // the table.
      throw new IllegalStateException("Invalid type of naming config: " + type);
    }
  }

  private static class EdgeSegmentsMapper implements ResultSetMapper<EdgeSegmentsEntity> {

    @Override
    public EdgeSegmentsEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      // Throws IllegalArgumentException if a stored id is not a valid UUID, or if edge_segment
      // does not name an EdgeSegment constant.
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_ID));
      String propertyToExtract = r.getString(PARAM_PROPERTY_TO_EXTRACT);
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      EdgeSegmentsEntity.EdgeSegment edgeSegment = EdgeSegmentsEntity.EdgeSegment.valueOf(r.getString(PARAM_EDGE_SEGMENT));
      String mergeDelimiter = r.getString(PARAM_MERGE_DELIMITER);
      String splitDelimiter = r.getString(PARAM_SPLIT_DELIMITER);
      // getInt reads SQL NULL as 0.
      int numberOfSegments = r.getInt(PARAM_NUMBER_OF_SEGMENTS);

      // The arguments follow EdgeSegmentsEntity's constructor, which takes the edge segment before
      // the delimiters and the count last.
      return new EdgeSegmentsEntity(
          id, backendConfigId, propertyToExtract, isEnabled, edgeSegment, mergeDelimiter, splitDelimiter, numberOfSegments);
    }
  }

  private static class EntirePropertyMapper implements ResultSetMapper<EntirePropertyEntity> {

    @Override
    public EntirePropertyEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_ID));
      String propertyToExtract = r.getString(PARAM_PROPERTY_TO_EXTRACT);
      // getBoolean reads SQL NULL as false, so a missing is_enabled value comes back as disabled.
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      return new EntirePropertyEntity(
          id, backendConfigId, propertyToExtract, isEnabled);
    }
  }

  private static class GetterChainMapper implements ResultSetMapper<GetterChainEntity> {

    @Override
    public GetterChainEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_ID));
      String propertyToExtract = r.getString(PARAM_PROPERTY_TO_EXTRACT);
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      String getterChain = r.getString(PARAM_GETTER_CHAIN);

      // The getter chain comes last, after the four shared fields.
      return new GetterChainEntity(
          id, backendConfigId, propertyToExtract, isEnabled, getterChain);
    }
  }

  private static class RegexMapper implements ResultSetMapper<RegexEntity> {

    @Override
    public RegexEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_ID));
      String propertyToExtract = r.getString(PARAM_PROPERTY_TO_EXTRACT);
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      String mergeDelimiter = r.getString(PARAM_MERGE_DELIMITER);
      String regex = r.getString(PARAM_REGEX);
      String groups = r.getString(PARAM_GROUPS);

      // The constructor takes mergeDelimiter before regex, which is not the INSERT's column order.
      return new RegexEntity(
          id, backendConfigId, propertyToExtract, isEnabled, mergeDelimiter, regex, groups);
    }
  }

  private static class SelectedSegmentsMapper implements ResultSetMapper<SelectedSegmentsEntity> {

    @Override
    public SelectedSegmentsEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
      UUID id = UUID.fromString(r.getString(PARAM_ID));
      UUID backendConfigId = UUID.fromString(r.getString(PARAM_BACKEND_CONFIG_ID));
      String propertyToExtract = r.getString(PARAM_PROPERTY_TO_EXTRACT);
      boolean isEnabled = r.getBoolean(PARAM_IS_ENABLED);
      String segments = r.getString(PARAM_SEGMENTS);
      String mergeDelimiter = r.getString(PARAM_MERGE_DELIMITER);
      String splitDelimiter = r.getString(PARAM_SPLIT_DELIMITER);

      // The arguments follow SelectedSegmentsEntity's constructor: the shared fields, then
      // segments, the merge delimiter and the split delimiter.
      return new SelectedSegmentsEntity(
          id, backendConfigId, propertyToExtract, isEnabled, segments, mergeDelimiter, splitDelimiter);
    }
  }
}

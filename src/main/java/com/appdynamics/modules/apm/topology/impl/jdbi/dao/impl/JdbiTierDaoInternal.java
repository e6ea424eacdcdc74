/*
 * Declares the SQL queries JDBI implements when the interface is attached to a handle. Both return
 * ids of an application's tiers, found through application_tier_relationship, excluding listed
 * ids; the first also filters by tier type.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.entitystore.jdbi.dao.mappers.EntityShortSummaryResultSetMapper;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;
import org.skife.jdbi.v2.sqlobject.mixins.Transactional;
import org.skife.jdbi.v2.sqlobject.stringtemplate.UseStringTemplate3StatementLocator;
import org.skife.jdbi.v2.unstable.BindIn;

@UseStringTemplate3StatementLocator()
public interface JdbiTierDaoInternal extends Transactional<JdbiTierDaoInternal>
{

  @SqlQuery("SELECT id FROM tier WHERE id IN (SELECT tier_id FROM application_tier_relationship WHERE application_id = :appId) " +
      "AND id NOT IN (<excludeIds>) AND type = :tierType")
  @RegisterMapper(EntityShortSummaryResultSetMapper.class)
  List<String> getAllTierIdsWithExclusions(@Bind("tierType") String tierType, @Bind("appId") String appId,
      @BindIn("excludeIds") List<String> excludeIdList);

  /**
   * Same as the query above without the type filter.
   */
  @SqlQuery("SELECT id FROM tier WHERE id IN (SELECT tier_id FROM application_tier_relationship WHERE application_id = :appId) " +
      "AND id NOT IN (<excludeIds>)")
  @RegisterMapper(EntityShortSummaryResultSetMapper.class)
  List<String> getAllTierIdsWithExclusions(@Bind("appId") String appId,
      @BindIn("excludeIds") List<String> excludeIdList);
}

/*
 * Loads UA configuration protos keyed by account id and configuration name. Each lookup queries
 * the configuration DAO by name and account id. A found entity is converted to its proto through
 * UaConfigurationEntityAndProtoFactory. The returned HashMap holds an entry for every requested
 * key.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaConfigurationNameKey;
import com.appdynamics.metadata.cache.entitycache.UaConfigurationEntityAndProtoFactory;
import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class UaConfigurationValueLoader implements ValueLoader<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> {

  private final IUaConfigurationDao dao;
  /**
   * protected so that subclasses can reach the persistence manager.
   */
  protected final IPersistenceManager persistenceManager;

  public UaConfigurationValueLoader(IUaConfigurationDao dao,
                             IPersistenceManager pm) {
    this.dao = dao;
    this.persistenceManager = pm;
  }

  @Override
  public Map<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> load(Set<AccountIdAndUaConfigurationNameKey> keys) {
    // Each key runs its own transaction block and DAO query. A key with no stored configuration
    // maps to null.
    Map<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> result = new HashMap<>();
    // With n keys this makes n separate transaction blocks and queries, not one batched call.
    // HashMap accepts null values, so absent configurations are stored as null.
    for (AccountIdAndUaConfigurationNameKey k : keys) {
      result.put(k, getUaConfigurationFromDB(k));
    }
    return result;
  }

  private UaConfigurationProto.UaConfiguration getUaConfigurationFromDB(AccountIdAndUaConfigurationNameKey accountIdAndUaConfigurationNameKey) {
    // SUPPORTS joins a transaction that is active on the caller's thread and otherwise runs
    // without one. The DAO returns a Guava-style Optional: transform converts a present entity to
    // its proto, and orNull yields null when nothing was found.
    return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, () ->
        dao.findByNameAndAccountId(
            accountIdAndUaConfigurationNameKey.getUaConfigurationName(),
            accountIdAndUaConfigurationNameKey.getAccountId()
        ).transform(UaConfigurationEntityAndProtoFactory::toProto).orNull());
  }
}

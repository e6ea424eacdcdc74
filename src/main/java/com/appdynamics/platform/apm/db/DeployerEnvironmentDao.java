/*
 * Stores and queries deployer environments, each owned by an account and carrying a last heartbeat
 * time and an assigned configuration. Lookups by id or name are scoped to an account and return a
 * Guava Optional. Heartbeat updates arrive as a map keyed by EnvironmentKey, are applied only to
 * environments found under that key's account, and are merged back. purgeExpired deletes
 * environments whose heartbeat has aged past a limit.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.DeployerEnvironmentEntity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class DeployerEnvironmentDao extends JPADao<Long, DeployerEnvironmentEntity> {

  private static final String FIND_BY_ID_AND_ACCT_ID =
      "SELECT ei FROM DeployerEnvironmentEntity ei WHERE ei.id = :id AND ei.account.id = :accountId";
  private static final String FIND_BY_NAME_AND_ACCT_ID =
      "SELECT ei FROM DeployerEnvironmentEntity ei WHERE ei.name = :name AND ei.account.id = :accountId";
  private static final String FIND_BY_ACCT_ID =
      "SELECT ei FROM DeployerEnvironmentEntity ei WHERE ei.account.id = :accountId";
  /**
   * The age test runs in the database. With currentTime 10000, lastHeartbeatTime 4000 and
   * allowedInactiveDuration 5000, the age of 6000 exceeds the limit and the row matches, but an
   * age of exactly 5000 does not, because the comparison is strict.
   */
  private static final String FIND_EXPIRED =
      "SELECT ei FROM DeployerEnvironmentEntity ei WHERE :currentTime - ei.lastHeartbeatTime > :allowedInactiveDuration";
  /**
   * Unlike the other query strings, this one is public, so its JPQL text is visible outside the
   * class.
   */
  public static final String FIND_BY_CONFIGURATION_ID =
      "SELECT ei FROM DeployerEnvironmentEntity ei WHERE ei.assignedConfiguration.id = :configurationId";

  @Inject
  public DeployerEnvironmentDao(Provider<EntityManager> emProvider) {
    super(emProvider);
  }

  public Optional<DeployerEnvironmentEntity> findByIdAndAccountId(Long id, long accountId) {
    Query query = emProvider.get().createQuery(FIND_BY_ID_AND_ACCT_ID);
    query.setParameter("id", id);
    query.setParameter("accountId", accountId);
    List<DeployerEnvironmentEntity> resultList = query.getResultList();
    if (resultList.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(resultList.get(0));
  }

  public Optional<DeployerEnvironmentEntity> findByNameAndAccountId(String name, long accountId) {
    Query query = emProvider.get().createQuery(FIND_BY_NAME_AND_ACCT_ID);
    query.setParameter("accountId", accountId);
    query.setParameter("name", name);
    List<DeployerEnvironmentEntity> resultList = query.getResultList();
    if (resultList.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(resultList.get(0));
  }

  public List<DeployerEnvironmentEntity> findByAccountId(long accountId) {
    Query query = emProvider.get().createQuery(FIND_BY_ACCT_ID);
    query.setParameter("accountId", accountId);
    return query.getResultList();
  }

  /**
   * Purges environments whose last heartbeats exceed the specified inactive duration.
   *
   * @param currentTime the current timestamp
   * @param activeEnvironmentDuration the active environment duration specified in the config.
   */
  public void purgeExpired(long currentTime, long activeEnvironmentDuration) {
    // Both arguments must use the same unit as lastHeartbeatTime, since the query subtracts them
    // directly.
    Query query = emProvider.get().createQuery(FIND_EXPIRED);
    query.setParameter("currentTime", currentTime);
    query.setParameter("allowedInactiveDuration", activeEnvironmentDuration);

    // Matching rows are loaded and then removed one at a time through the inherited delete, rather
    // than by a single bulk statement.
    for (DeployerEnvironmentEntity env : (List<DeployerEnvironmentEntity>) query.getResultList()) {
      delete(env);
    }
  }

  /**
   * Updates received heartbeats of environments to the latest server values.
   *
   * @param environmentUpdateMap the map of environment updates.
   */
  public void updateEnvironmentHeartbeats(Map<EnvironmentKey, Long> environmentUpdateMap) {

    // cycle through each environment entry
    for (Map.Entry<EnvironmentKey, Long> environmentUpdateEntry : environmentUpdateMap.entrySet()) {

      // extract the id and account id
      long id = environmentUpdateEntry.getKey().getEnvironmentId();
      long accountId = environmentUpdateEntry.getKey().getAccountId();

      // find the environment
      Optional<DeployerEnvironmentEntity> deployerEnvironmentEntityOptional =
          this.findByIdAndAccountId(id, accountId);
      // An id that does not exist, or that belongs to a different account than the key states, is
      // skipped without error, so a mismatched entry cannot change another account's heartbeat.
      if (!deployerEnvironmentEntityOptional.isPresent()) {
        continue;
      }

      // update heartbeat time and merge
      DeployerEnvironmentEntity deployerEnvironmentEntity =
          deployerEnvironmentEntityOptional.get();
      // The map value replaces the stored heartbeat outright, even when it is older than the
      // stored one.
      deployerEnvironmentEntity.setLastHeartbeatTime(environmentUpdateEntry.getValue());
      emProvider.get().merge(deployerEnvironmentEntity);
    }
  }

  public List<DeployerEnvironmentEntity> findByConfigurationId(long configurationId) {

    // The typed query returns DeployerEnvironmentEntity rows directly, so no unchecked cast is
    // needed, unlike the raw Query methods above.
    TypedQuery<DeployerEnvironmentEntity> query =
        emProvider
            .get()
            .createQuery(FIND_BY_CONFIGURATION_ID, DeployerEnvironmentEntity.class)
            .setParameter("configurationId", configurationId);

    return query.getResultList();
  }

  /**
   * Identifies one environment within one account. As a map key, two keys holding the same pair
   * collapse into one entry, so only one heartbeat per environment is applied per update call.
   */
  public static class EnvironmentKey {
    private long environmentId;
    private long accountId;

    public EnvironmentKey(long environmentId, long accountId) {
      this.environmentId = environmentId;
      this.accountId = accountId;
    }

    public long getEnvironmentId() {
      return environmentId;
    }

    public long getAccountId() {
      return accountId;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj != null && obj instanceof EnvironmentKey) {
        EnvironmentKey envKey = (EnvironmentKey) obj;
        return environmentId == envKey.getEnvironmentId() && accountId == envKey.getAccountId();

      } else {
        return false;
      }
    }

    @SuppressWarnings("boxing")
    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so equal keys always produce equal hash
      // codes.
      return Objects.hash(environmentId, accountId);
    }
  }
}

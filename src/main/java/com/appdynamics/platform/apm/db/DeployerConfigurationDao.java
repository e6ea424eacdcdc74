/*
 * Reads deployer configurations through JPQL, and every query restricts by owning account id. The
 * two single-row lookups wrap the first matching row in a Guava Optional and return absent on an
 * empty result, while the account-wide lookup returns every matching row as a list.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.DeployerConfigurationEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/** A JPA Dao class for DeployerConfiguration entities. */
public class DeployerConfigurationDao extends JPADao<Long, DeployerConfigurationEntity> {

  /**
   * Matching on account id as well as name keeps configurations of different accounts that share a
   * name apart.
   */
  private static final String FIND_BY_ACCT_ID_NAME =
      "SELECT ce FROM DeployerConfigurationEntity ce WHERE ce.account.id = :accountId AND ce.name = :name";
  /**
   * Passing an id owned by another account yields no row, so callers see absent rather than that
   * account's configuration.
   */
  private static final String FIND_BY_ID_AND_ACCT_ID =
      "SELECT ce FROM DeployerConfigurationEntity ce WHERE ce.id = :id AND ce.account.id = :accountId";
  private static final String FIND_BY_ACCT_ID =
      "SELECT ce FROM DeployerConfigurationEntity ce WHERE ce.account.id = :accountId";

  @Inject
  public DeployerConfigurationDao(Provider<EntityManager> emProvider) {
    super(emProvider);
  }

  public Optional<DeployerConfigurationEntity> findByNameAndAccountId(String name, long accountId) {
    Query query =
        emProvider
            .get()
            .createQuery(FIND_BY_ACCT_ID_NAME);
    query.setParameter("accountId", accountId);
    query.setParameter("name", name);
    // Only element 0 is used, so if several rows share the name within one account, which one
    // comes back depends on the order the database returns them in.
    List<DeployerConfigurationEntity> resultList = query.getResultList();
    if (resultList.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(resultList.get(0));
  }

  public Optional<DeployerConfigurationEntity> findByIdAndAccountId(long id, long accountId) {
    Query query =
        emProvider
            .get()
            .createQuery(FIND_BY_ID_AND_ACCT_ID);
    query.setParameter("accountId", accountId);
    query.setParameter("id", id);
    List<DeployerConfigurationEntity> resultList = query.getResultList();
    if (resultList.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(resultList.get(0));
  }

  public List<DeployerConfigurationEntity> findByAccountId(long accountId) {
    Query query =
        emProvider
            .get()
            .createQuery(FIND_BY_ACCT_ID);
    query.setParameter("accountId", accountId);
    return query.getResultList();
  }
}

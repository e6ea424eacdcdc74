/*
 * Data access contract for federated friend configs: lookups by account key, by friend account
 * key, by both together and by federation config key, plus the last modified timestamp for an
 * account.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.entity.federation.FederatedFriendConfigEntity;

import java.util.List;

public interface IFederatedFriendConfigDao extends IJPADao<Long, FederatedFriendConfigEntity> {
    FederatedFriendConfigEntity findFederatedConfigByAccountKeys(String accountKey, String friendAccountKey);

    List<FederatedFriendConfigEntity> findFederatedFriendConfigsByAccountKey(String accountKey);

    List<FederatedFriendConfigEntity> findFederatedFriendConfigsByFriendAccountKey(String friendAccountKey);

    FederatedFriendConfigEntity findFederatedFriendConfigsByConfigKey(String federationConfigKey);

    Long getLastModifiedTimeStampForAccount(String accountKey);
}

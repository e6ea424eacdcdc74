package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.entity.federation.FederationBackendInfoEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAO for resolved federation backends, looked up by backend id or by application metadata id.
 */
public interface IFederationBackendInfoDao extends IJPADao<Long, FederationBackendInfoEntity> {
    /**
     * Maps each given backend id to its federated application id.
     */
    Map<Long, Long> getMapFromBackendIdToFedAppId(Set<Long> backendIds);

    FederationBackendInfoEntity findResolvedBackendByBackendId(Long backendId);

    /**
     * If there are multiple backends with the same applicationMetadataId, this call will return one of them
     */
    FederationBackendInfoEntity findAnyResolvedBackendByApplicationMetadataId(Long applicationMetadataId);

    List<FederationBackendInfoEntity> findAllResolvedBackendByApplicationMetadataId(long applicationMetadataId);
}

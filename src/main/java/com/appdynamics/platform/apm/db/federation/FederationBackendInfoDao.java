/*
 * Maps unresolved backend call records to federation backend info in two ways. It finds entities
 * by backend id or by application metadata id, or it builds a bulk map from backend id to
 * federated application metadata id with a native SQL query. Every query is cached in Hibernate's
 * query cache under the region custom.FederatedBackendsDataRegion. Entity lookups return the first
 * match or null, or a possibly empty list, and the bulk lookup returns an empty map rather than
 * null when nothing matches.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.federation.FederationBackendInfoEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class FederationBackendInfoDao extends JPADao<Long, FederationBackendInfoEntity> implements IFederationBackendInfoDao {

    private static final Logger logger = Logger.getLogger(FederationBackendInfoDao.class.getName());

    private static final String FIND_FEDERATED_BACKEND_BY_BACKEND_ID
            = "select e from " + FederationBackendInfoEntity.class.getSimpleName() + " e " +
            "where  e.unresolvedBackendCallInfo.id = :backend_id ";
    /**
     * Native SQL on table and column names rather than entity names. String.format only inlines
     * the fixed discovery value, and only backends whose discovered column equals it are kept. The
     * IN list is filled from a collection parameter at run time.
     */
    private static final String FIND_FEDERATED_APP_ID_AND_BACKEND_ID_BY_BACKEND_IDS
            = String.format("select e.backend_id, e.federated_application_metadata_id from federation_backend_info e " +
            "left join unresolved_backend_call_info b " +
            "on b.id = e.backend_id " +
            "where b.discovered = '%s' " +
            "and e.backend_id in (:backend_ids)", "FEDERATED_DISCOVERY");

    private static final String FIND_FEDERATED_BACKEND_BY_METADATA_ID
            = "select e from " + FederationBackendInfoEntity.class.getSimpleName() + " e " +
            "where  e.federationResolvedExternalMetadata.id = :federated_application_metadata_id ";

    @Inject
    public FederationBackendInfoDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @Override
    public Map<Long, Long> getMapFromBackendIdToFedAppId(final Set<Long> unresolvedBackendCallInfoIds) {
        // Returning early keeps an empty collection out of the IN clause, since SQL does not
        // accept an empty value list. CollectionUtils treats null the same as empty.
        if (CollectionUtils.isEmpty(unresolvedBackendCallInfoIds)) {
            return Collections.emptyMap();
        }
        Query query = getEntityManager().createNativeQuery(FIND_FEDERATED_APP_ID_AND_BACKEND_ID_BY_BACKEND_IDS);
        query.setParameter("backend_ids", unresolvedBackendCallInfoIds);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedBackendsDataRegion");
        // The scalars must be declared on the underlying Hibernate query before it runs. Declaring
        // both columns as LongType makes each row value a Long, so the (long) casts below work
        // whatever numeric type the JDBC driver reports.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("backend_id", new LongType());
        sqlQuery.addScalar("federated_application_metadata_id", new LongType());
        // Each row is an Object[] of backend_id and federated_application_metadata_id. For
        // example, rows [7, 40] and [9, 40] give the map {7=40, 9=40}, while two rows with the
        // same backend id make Collectors.toMap throw IllegalStateException.
        List<Object[]> resultList = query.getResultList();
        return CollectionUtils.isEmpty(resultList)
                ? Collections.emptyMap()
                : resultList.stream().collect(Collectors.toMap(row -> (long) row[0], row -> (long) row[1]));
    }


    /**
     * Find associated {@link FederationBackendInfoEntity  backend info entity} for unresolved backend
     *
     * @param unresolvedBackendCallInfoId - backend info id
     * @return {@link FederationBackendInfoEntity  backend info entity}
     */
    @Override
    public FederationBackendInfoEntity findResolvedBackendByBackendId(Long unresolvedBackendCallInfoId) {
        Query query = getEntityManager().createQuery(FIND_FEDERATED_BACKEND_BY_BACKEND_ID);
        query.setParameter("backend_id", unresolvedBackendCallInfoId);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedBackendsDataRegion");
        List<FederationBackendInfoEntity> results = query.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }


    /**
     * Find any {@link FederationBackendInfoEntity  backend info entity} for a resolved application metadata
     *
     * @param applicationMetadataId - federated application metadata id
     * @return {@link FederationBackendInfoEntity  backend info entity}
     */
    @Override
    public FederationBackendInfoEntity findAnyResolvedBackendByApplicationMetadataId(Long applicationMetadataId) {
        // Shares its query with the method below but keeps only the first row; with no ordering,
        // the database decides which of several entities that is.
        Query query = getEntityManager().createQuery(FIND_FEDERATED_BACKEND_BY_METADATA_ID);
        query.setParameter("federated_application_metadata_id", applicationMetadataId);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedBackendsDataRegion");
        List<FederationBackendInfoEntity> results = query.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }


    /**
     * Find all {@link FederationBackendInfoEntity  backend info entities} for a resolved application metadata
     *
     * @param applicationMetadataId - federated application metadata id
     * @return list of {@link FederationBackendInfoEntity  backend info entities}
     */
    @Override
    public List<FederationBackendInfoEntity> findAllResolvedBackendByApplicationMetadataId(long applicationMetadataId) {
        Query query = getEntityManager().createQuery(FIND_FEDERATED_BACKEND_BY_METADATA_ID);
        query.setParameter("federated_application_metadata_id", applicationMetadataId);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedBackendsDataRegion");
        return query.getResultList();
    }

}

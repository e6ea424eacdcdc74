/*
 * Hands out per-application stashes. createStash looks up the application's account in the
 * metadata cache and returns a new Stash. The Stash fills each entity collection on first use
 * through lazy and caches it in a ConcurrentHashMap under a string key per kind. Loaders call the
 * injected managers, DAO and DB monitoring service and turn their checked exceptions into
 * IllegalStateException. The three node-derived maps share one cached node array, so the node
 * query runs once per stash unless two threads race on the first call.
 */
package com.appdynamics.alerting.entitystash;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.sim.controller.biz.authentication.ISimSystemContextHelper;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.LoginException;

/**
 * Builds the entity stash of one application for the current account. Each kind of entity is
 * loaded from its manager or DAO the first time it is asked for, and kept for the life of the
 * stash, so one evaluation sees one consistent view of the application.
 */
@Singleton
public class RelevantAppEntitiesFactoryImpl implements RelevantAppEntitiesFactory {

    /**
     * Injected collaborators, shared by every stash this singleton creates; the stashes read
     * through them but each keeps its own cache.
     */
    private final IMetadataCache metadataCache;
    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager;
    private final IMobileApplicationManagerInternal mobileApplicationManager;
    private final IInfoPointGathererConfigManagerInternal infoPointManager;
    private final IJMXEntityManagerInternal jmxEntityManager;
    private final IDBMonService dbMonService;
    private final BusinessTransactionDao businessTransactionDao;
    /**
     * Used only by getComponentIds, to run the tier read under the application's account.
     */
    private final ISimSystemContextHelper systemContextHelper;

    @Inject
    public RelevantAppEntitiesFactoryImpl(IMetadataCache metadataCache,
                                          IApplicationComponentManagerInternal applicationComponentManager,
                                          IApplicationDiagnosticDataManager applicationDiagnosticDataManager,
                                          IMobileApplicationManagerInternal mobileApplicationManager,
                                          IInfoPointGathererConfigManagerInternal infoPointManager,
                                          IJMXEntityManagerInternal jmxEntityManager,
                                          IDBMonService dbMonService,
                                          BusinessTransactionDao businessTransactionDao,
                                          ISimSystemContextHelper systemContextHelper) {
        this.metadataCache = metadataCache;
        this.applicationComponentManager = applicationComponentManager;
        this.applicationDiagnosticDataManager = applicationDiagnosticDataManager;
        this.mobileApplicationManager = mobileApplicationManager;
        this.infoPointManager = infoPointManager;
        this.jmxEntityManager = jmxEntityManager;
        this.dbMonService = dbMonService;
        this.businessTransactionDao = businessTransactionDao;
        this.systemContextHelper = systemContextHelper;
    }

    /**
     * Each call builds a fresh Stash with an empty cache, so nothing loaded for one stash is seen
     * by another. An application the metadata cache does not know fails fast with
     * IllegalStateException rather than giving an empty stash.
     */
    @Override
    public RelevantAppEntities createStash(long appId) {
        // the application's own account: the stash is also built where no request's account is current
        // (the event processors' threads)
        ApplicationProto.Application application = metadataCache.getApplicationById(appId);
        if (application == null) {
            throw new IllegalStateException("No application " + appId + " to build the entity stash of");
        }
        return new Stash(application.getAccount(), appId);
    }

    /**
     * Like a Supplier, but allowed to throw the two checked exceptions the managers declare. lazy
     * catches both and rethrows them unchecked, so the RelevantAppEntities getters keep signatures
     * without checked exceptions.
     */
    private interface Loader<T> {
        T load() throws ServerException, LoginException;
    }

    /**
     * One application's cache: only the two ids are fixed at construction. Every other value
     * enters loaded on its first request and is never replaced or evicted afterwards.
     */
    private final class Stash implements RelevantAppEntities {

        private final long accountId;
        private final long applicationId;
        /**
         * Maps a key per entity kind, such as "tiers" or "nodes", to the loaded value.
         * ConcurrentHashMap rejects null values, so each loader here returns a map, set or array
         * rather than null, falling back to an empty one where the source gives null.
         */
        private final Map<String, Object> loaded = new ConcurrentHashMap<>();

        private Stash(long accountId, long applicationId) {
            this.accountId = accountId;
            this.applicationId = applicationId;
        }

        /**
         * Works as check, load, then putIfAbsent. When two threads miss at once, both run the
         * loader and the first value stored wins, so every caller gets the same instance even if
         * the work was done twice. A loader that throws leaves nothing cached, so the next call
         * tries again. The error is wrapped with the key and application id, e.g. "Failed to load
         * bts of application 7".
         */
        @SuppressWarnings("unchecked")
        private <T> T lazy(String key, Loader<T> loader) {
            // not computeIfAbsent: a loader may itself load another kind of entity of this stash
            Object value = loaded.get(key);
            if (value == null) {
                try {
                    value = loader.load();
                } catch (ServerException | LoginException e) {
                    throw new IllegalStateException("Failed to load " + key + " of application " + applicationId, e);
                }
                Object previous = loaded.putIfAbsent(key, value);
                if (previous != null) {
                    value = previous;
                }
            }
            // The unchecked cast relies on each key being stored by one getter with one value
            // type. "jmx:" keys cannot clash with the fixed keys, since none of those starts with
            // that prefix.
            return (T) value;
        }

        @Override
        public long getAccountId() {
            return accountId;
        }

        @Override
        public long getApplicationId() {
            return applicationId;
        }

        @Override
        public Set<Long> getComponentIds() {
            // A null tier array from the manager yields an empty set. The set is wrapped
            // unmodifiable because the same instance goes to every caller of this stash.
            return lazy("tiers", () -> {
                Set<Long> ids = new HashSet<>();
                // read as the application's account: the tier read checks the caller's account, and the
                // health rule cache's threads have none
                ApplicationComponent[] tiers = systemContextHelper.executeAsSystemRole(Optional.of(accountId),
                        () -> applicationComponentManager.getAllApplicationComponents(applicationId));
                if (tiers != null) {
                    for (ApplicationComponent tier : tiers) {
                        ids.add(tier.getId());
                    }
                }
                return Collections.unmodifiableSet(ids);
            });
        }

        /**
         * Cached raw node array behind getNodeComponentIds, getNodeNames and
         * getMachineInstanceComponentIds, so the three maps cost one manager call. A null result
         * becomes an empty array, so their loops need no check and the value can be stored in
         * loaded.
         */
        private ApplicationComponentNode[] getNodes() {
            return lazy("nodes", () -> {
                ApplicationComponentNode[] nodes = applicationComponentManager.getNodesByApplicationId(applicationId);
                return nodes != null ? nodes : new ApplicationComponentNode[0];
            });
        }

        @Override
        public Map<Long, Long> getNodeComponentIds() {
            return lazy("nodeTiers", () -> {
                Map<Long, Long> map = new HashMap<>();
                for (ApplicationComponentNode node : getNodes()) {
                    map.put(node.getId(), node.getComponentId());
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, String> getNodeNames() {
            return lazy("nodeNames", () -> {
                Map<Long, String> map = new HashMap<>();
                for (ApplicationComponentNode node : getNodes()) {
                    map.put(node.getId(), node.getName());
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, Long> getMachineInstanceComponentIds() {
            // When several nodes run on one machine, the last of them in the node array decides
            // the tier. For example, nodes (machine 5, tier 2) then (machine 5, tier 3) give 5 ->
            // 3.
            return lazy("machineTiers", () -> {
                Map<Long, Long> map = new HashMap<>();
                for (ApplicationComponentNode node : getNodes()) {
                    // Nodes whose machine id is zero or negative are left out of the map.
                    if (node.getMachineId() > 0) {
                        map.put(node.getMachineId(), node.getComponentId());
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, String> getJmxInstanceNames(String metricPathPrefix) {
            // Cached per prefix under "jmx:" plus the prefix, so "JMX|Pool" and "JMX|Cache" each
            // query the instance names once. A null prefix becomes the key "jmx:null" through
            // string concatenation and keeps every entity.
            return lazy("jmx:" + metricPathPrefix, () -> {
                Map<Long, String> map = new HashMap<>();
                List<JMXInstanceNameEntity> entities = jmxEntityManager.getJmxInstanceNameEntitiesByApp(applicationId);
                if (entities != null) {
                    for (JMXInstanceNameEntity entity : entities) {
                        // With a prefix, an entity with no path is skipped and the match is a
                        // plain string prefix. For example, prefix "JMX|A" keeps paths "JMX|A|B"
                        // and "JMX|AB" but not "JMX|B".
                        if (metricPathPrefix == null || (entity.getPath() != null && entity.getPath().startsWith(metricPathPrefix))) {
                            map.put(entity.getId(), entity.getName());
                        }
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, BusinessTransaction> getBusinessTransactions() {
            return lazy("bts", () -> {
                Map<Long, BusinessTransaction> map = new HashMap<>();
                // Keyed by business transaction id; a later transaction with the same id replaces
                // an earlier one in the map.
                for (BusinessTransaction bt : businessTransactionDao.getBusinessTransactionsWithConfigForApplication(applicationId)) {
                    map.put(bt.getId(), bt);
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, ApplicationDiagnosticData> getApplicationDiagnosticData() {
            // Cached under "adds" with null as the type argument, separately from getErrors, which
            // asks the same manager for ERROR. Each is read once per stash and turned into an id
            // map by toMap.
            return lazy("adds", () -> toMap(applicationDiagnosticDataManager.getADDsForApplication(applicationId, null)));
        }

        @Override
        public Map<Long, ApplicationDiagnosticData> getErrors() {
            return lazy("errors", () -> toMap(applicationDiagnosticDataManager.getADDsForApplication(applicationId,
                    ApplicationDiagnosticDataType.ERROR)));
        }

        @Override
        public Map<Long, UnresolvedBackendCallInfo> getBackends() {
            return lazy("backends", () -> {
                Map<Long, UnresolvedBackendCallInfo> map = new HashMap<>();
                UnresolvedBackendCallInfo[] backends = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationId);
                if (backends != null) {
                    for (UnresolvedBackendCallInfo backend : backends) {
                        map.put(backend.getId(), backend);
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, DBServer> getDBServers() {
            return lazy("dbServers", () -> {
                Map<Long, DBServer> map = new HashMap<>();
                // The DB monitoring store's getAll result is converted to controller DBServer
                // objects by DBMonServiceUtil. No application id is passed, so the map holds
                // whatever servers that store returns.
                DBServer[] servers = DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getAll());
                if (servers != null) {
                    for (DBServer server : servers) {
                        map.put(server.getId(), server);
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, InfoPointGathererConfig> getInfoPoints() {
            return lazy("infoPoints", () -> {
                Map<Long, InfoPointGathererConfig> map = new HashMap<>();
                // The array holds agent-specific configs, but they are stored as plain
                // InfoPointGathererConfig, the type the interface exposes.
                AgentSpecificInfoPointGathererConfig[] infoPoints = infoPointManager.getAllInfoPointGathererConfigsForApplication(applicationId);
                if (infoPoints != null) {
                    for (InfoPointGathererConfig infoPoint : infoPoints) {
                        map.put(infoPoint.getId(), infoPoint);
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        @Override
        public Map<Long, MobileApplication> getMobileApplications() {
            return lazy("mobileApps", () -> {
                Map<Long, MobileApplication> map = new HashMap<>();
                // The manager takes an array of application ids; this stash passes a one-element
                // array holding only its own.
                MobileApplication[] mobileApplications = mobileApplicationManager.getAllMobileApplicationsForApps(new long[]{applicationId});
                if (mobileApplications != null) {
                    for (MobileApplication mobileApplication : mobileApplications) {
                        map.put(mobileApplication.getId(), mobileApplication);
                    }
                }
                return Collections.unmodifiableMap(map);
            });
        }

        /**
         * Shared by getApplicationDiagnosticData and getErrors. A null array gives an empty
         * unmodifiable map, and duplicate ids keep the last entry.
         */
        private Map<Long, ApplicationDiagnosticData> toMap(ApplicationDiagnosticData[] adds) {
            Map<Long, ApplicationDiagnosticData> map = new HashMap<>();
            if (adds != null) {
                for (ApplicationDiagnosticData add : adds) {
                    map.put(add.getId(), add);
                }
            }
            return Collections.unmodifiableMap(map);
        }
    }
}

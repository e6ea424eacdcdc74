/*
 * Data access for machine instance entities, built on an inherited JPA DAO and a Guice-provided
 * EntityManager. Each public method looks up the current EntityManager, builds a query from a JPQL
 * constant, binds named parameters, and either returns the results directly or reshapes them into
 * maps, sets, Optionals or primitive arrays. Most account-scoped queries skip historical rows and
 * rows whose status is STOPPED; the status constant's string form is spliced into the JPQL as a
 * quoted literal, so it must match the stored value. Several queries set flush mode COMMIT or
 * Hibernate query-cache hints, and the class keeps no mutable state of its own apart from the
 * logger.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import lombok.NonNull;

@Singleton
public class MachineInstanceDao extends JPADao<Long, MachineInstanceEntity> {
    private Logger logger = Logger.getLogger(MachineInstanceDao.class.getName());
    /**
     * The left join fetch loads machineAgent in the same query, and distinct removes the duplicate
     * parent rows a fetch join can produce.
     */
    private static final String FIND_MACHINE_BY_ID_PREFETCH_LAZY_ASSOCIATIONS = "select distinct e from MachineInstanceEntity e left join fetch e.machineAgent where e.id = :id";

    /**
     * Excludes the machine with the given id, so a caller can check whether some other live
     * machine in the same account already uses a name.
     */
    @VisibleForTesting
    static final String FIND_ANOTHER_ACCOUNT_MACHINE_WITH_NAME = "select e from MachineInstanceEntity e where e.id != :id and e.accountId = :accountId and e.name = :name and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    /**
     * Unlike the name check, this query has no account filter, so it matches live machines with
     * the same IP address in any account.
     */
    private static final String FIND_ANOTHER_MACHINE_WITH_IP = "select e from MachineInstanceEntity e where e.id != :id and e.ipAddress = :ipAddress and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    /**
     * Rows are [nodeId, machineId]; getApplicationComponentNodeIdsForMachineInstanceIds reads them
     * in that order.
     */
    private static final String FIND_NODE_IDS_FOR_MACHINES = "select e.id, e.machine.id from ApplicationComponentNodeEntity e where e.machine.id  in (:machineInstanceIds)";

    @VisibleForTesting
    static final String FIND_NODE_IDS_FOR_MACHINE_AND_ACCOUNT = "select e.id from ApplicationComponentNodeEntity e where e.machine.id = :machineInstanceId and e.machine.accountId = :accountId";

    @VisibleForTesting
    static final String FIND_ACCOUNT_MACHINE_BY_NAME = "select e from MachineInstanceEntity e where e.accountId = :accountId and e.name = :name and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_MACHINES = "select e.id from MachineInstanceEntity e where e.accountId = :accountId and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    /**
     * Not limited to one account and does not filter out historical rows; only STOPPED machines
     * are excluded.
     */
    private static final String FIND_ALL_MACHINES_PREFETCH_LAZY_ASSOCIATIONS = "select distinct e from MachineInstanceEntity e left join fetch e.machineAgent where e.status != '" + MachineInstanceStatus.STOPPED + "'";

    private static final String FIND_ALL_MACHINE_IDS = "select e.id from MachineInstanceEntity e ";

    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_MACHINES_FOR_IMAGE = "select e from MachineInstanceEntity e where e.image.id = :imageId and e.accountId = :accountId and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    /**
     * The inner join fetch drops every machine whose machineAgent is null, so only machines with
     * an agent come back.
     */
    private static final String FIND_ALL_MONITORED_ACCOUNT_MACHINES = "select e from MachineInstanceEntity e join fetch e.machineAgent where e.accountId = :accountId and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    /**
     * Returns one [machineId, applicationId] row per node, with no distinct, so a machine with
     * several nodes in one application repeats that pair. Sorting by machine id then application
     * id lets a caller group consecutive rows.
     */
    @VisibleForTesting
    static final String FIND_ALL_APP_IDS_FOR_ALL_MONITORED_ACCOUNT_MACHINES = "select m.id, e.applicationComponent.application.id from ApplicationComponentNodeEntity e join e.machine m where m.machineAgent is not null and m.accountId = :accountId and m.historical = false and m.status != '" + MachineInstanceStatus.STOPPED + "' order by m.id, e.applicationComponent.application.id  ";

    /**
     * Walks from nodes to their machines, so a machine is returned only if at least one node of
     * the given application runs on it; distinct collapses machines that host several of its
     * nodes.
     */
    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_MACHINES_FOR_APP = "select distinct m from ApplicationComponentNodeEntity node join node.machine m where node.applicationComponent.application.id = :applicationId and m.accountId = :accountId and m.historical = false and m.status != '" + MachineInstanceStatus.STOPPED + "'";

    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_MACHINE_IDS_FOR_APP = "select distinct m.id from ApplicationComponentNodeEntity node join node.machine m where node.applicationComponent.application.id = :applicationId and m.accountId = :accountId and m.historical = false and m.status != '" + MachineInstanceStatus.STOPPED + "'";

    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_MACHINE_IDS_FOR_APPS = "select distinct m.id from ApplicationComponentNodeEntity node join node.machine m where node.applicationComponent.application.id in (:applicationIds) and m.accountId = :accountId and m.historical = false and m.status != '" + MachineInstanceStatus.STOPPED + "'";

    private static final String FIND_ALL_MACHINE_IDS_BY_ACCOUNT_IDS = "select machine.id, machine.accountId from MachineInstanceEntity machine where machine.accountId IN (:accountIds)";

    private static final String FIND_ALL_MACHINE_IDS_BY_ACCOUNT_ID_ORDER_BY_MACHINE_ID = "select machine.id from MachineInstanceEntity machine where machine.accountId = :accountId order by machine.id";

    private static final String FIND_ALL_MACHINE_HOSTS = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine ";

    /**
     * Each fragment ends with a space so fragments can be joined directly; for example
     * FIND_ALL_MACHINE_HOSTS_JOIN_NODE + BY_ACCOUNT_ID + AND_JOIN_NODE spells out
     * FIND_WITH_NODE_BY_ACCT_ID.
     */
    private static final String JOIN_NODE = ", ApplicationComponentNodeEntity node ";

    private static final String JOIN_NODE_TIER = ", ApplicationComponentNodeEntity node , ApplicationComponentEntity tier ";

    private static final String JOIN_NODE_TIER_APP = ", ApplicationComponentNodeEntity node , ApplicationComponentEntity tier , ApplicationEntity app ";

    private static final String FIND_ALL_MACHINE_HOSTS_JOIN_NODE = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node ";

    private static final String FIND_ALL_MACHINE_HOSTS_JOIN_NODE_TIER = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node , ApplicationComponentEntity tier ";

    private static final String FIND_ALL_MACHINE_HOSTS_JOIN_NODE_TIER_APP = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node , ApplicationComponentEntity tier , ApplicationEntity app ";

    private static final String BY_ACCOUNT_ID = "WHERE machine.accountId = :accountId ";

    @VisibleForTesting
    static final String FIND_ALL_MACHINE_HOSTS_BY_ACCOUNT_ID = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine WHERE machine.accountId = :accountId ";

    private static final String AND_JOIN_NODE = "AND machine.id = node.machine.id ";

    private static final String AND_JOIN_NODE_TIER = "AND machine.id = node.machine.id AND node.applicationComponent.id = tier.id ";

    private static final String AND_JOIN_NODE_TIER_APP = "AND machine.id = node.machine.id AND node.applicationComponent.id = tier.id AND tier.application.id = app.id ";

    /**
     * Base queries for getAllMachineHostIdsByAccountIdAndAppTierNodeIds. Each joins just the
     * entities whose aliases the AND_*_IDS filters below refer to, and each ends with a space so a
     * filter can be appended.
     */
    @VisibleForTesting
    static final String FIND_WITH_NODE_BY_ACCT_ID = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node WHERE machine.accountId = :accountId AND machine.id = node.machine.id ";

    @VisibleForTesting
    static final String FIND_WITH_NODE_TIER_BY_ACCT_ID = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node , ApplicationComponentEntity tier WHERE machine.accountId = :accountId AND machine.id = node.machine.id AND node.applicationComponent.id = tier.id ";

    @VisibleForTesting
    static final String FIND_WITH_NODE_TIER_APP_BY_ACCT_ID = "SELECT DISTINCT machine.internalName FROM MachineInstanceEntity machine , ApplicationComponentNodeEntity node , ApplicationComponentEntity tier , ApplicationEntity app WHERE machine.accountId = :accountId AND machine.id = node.machine.id AND node.applicationComponent.id = tier.id AND tier.application.id = app.id ";

    /**
     * Needs the app alias, which only FIND_WITH_NODE_TIER_APP_BY_ACCT_ID declares.
     */
    @VisibleForTesting
    static final String AND_APP_IDS = "AND app.id in (:appIds) ";

    @VisibleForTesting
    static final String AND_TIER_IDS = "AND tier.id in (:tierIds) ";

    @VisibleForTesting
    static final String AND_NODE_IDS = "AND node.id in (:nodeIds) ";

    /**
     * A machine counts as standalone when no node references it; the inner select skips null
     * machine ids because a NOT IN against a list holding null matches no row.
     */
    @VisibleForTesting
    static final String FIND_ALL_ACCOUNT_STANDALONE_MACHINES = "select e from MachineInstanceEntity e where e.accountId = :accountId and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "' and e.id not in (select distinct n.machine.id from ApplicationComponentNodeEntity n where n.machine.id is not null)";

    /**
     * Selects machines that no node references, whose internal name is not a SimMachineEntity host
     * id, and whose internal name is not the name of any node in an application with the fixed
     * name in the last subquery.
     */
    private static final String FIND_UNUSED_MACHINES_IDS = "select minst.id from MachineInstanceEntity minst where minst.id not in "
            + "    (select node.machine.id from ApplicationComponentNodeEntity node where "
            + "     node.machine.id = minst.id) and minst.internalName not in "
            + "    (select sim.hostId from SimMachineEntity sim) and minst.internalName not in "
            + "    (select node.name from AccountEntity account, ApplicationEntity app, "
            + "     ApplicationComponentEntity tier, ApplicationComponentNodeEntity node where "
            + "     node.applicationComponent.id = tier.id and "
            + "     tier.application.id = app.id and "
            + "     app.account.id = account.id and app.name = 'Server & Infrastructure Monitoring')";

    @VisibleForTesting
    static final String FIND_MACHINES_BY_IDS = "select e from MachineInstanceEntity e where e.accountId = :accountId and e.id in (:ids) and e.historical = false and e.status != '" + MachineInstanceStatus.STOPPED + "'";

    @VisibleForTesting
    static final String FIND_MACHINE_BY_INTERNAL_NAME_AND_ACCOUNT_ID = "select e from MachineInstanceEntity e where e.accountId = :accountId and e.internalName = :internalName";

    private static final String FIND_ALL_APP_IDS_FOR_MACHINE = "select distinct e.applicationComponent.application.id from ApplicationComponentNodeEntity e where e.machine.id = :machineId";

    private static final String COUNT_APP_NODES_FOR_MACHINE = "select count(node) from ApplicationComponentNodeEntity node where node.machine.id = :machineId and node.applicationComponent.application.id = :applicationId";

    private static final String FIND_MACHINE_COUNT_USING_IMAGES = "select count(e) from MachineInstanceEntity e where e.image.id IN (:imageIds)";

    private static final String FIND_MACHINE_IDS_MARKED_FOR_DELETE = "select e.id from MachineInstanceEntity e where ( e.markForDelete = true )";

    /**
     * Matches on the stored hash of the internal name rather than the name itself; callers pass
     * hashes built by constructSha1OfNames.
     */
    static final String FIND_MACHINE_BY_ACCOUNT_ID_AND_INTERNAL_NAMES = "select e from MachineInstanceEntity e where e.accountId = :accountId and e.sha1OfInternalName in (:internal_name_sha1s)";

    static final String GET_MACHINE_INSTANCE_COUNT_FOR_ACCOUNT_BY_ID = "select count(*) from MachineInstanceEntity e where e.accountId = :accountId";

    @Inject
    public MachineInstanceDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * When cacheQuery is true, the Hibernate query-cache hints place the result in the named cache
     * region, so repeated id lookups can skip the database.
     */
    public Optional<MachineInstanceEntity> getMachineByIdRaw(long machineInstanceId,
                                                             boolean cacheQuery) {
        // Non-positive ids return absent without building a query.
        if (machineInstanceId <= 0) {
            return Optional.absent();
        }

        final Query query = emProvider.get().createQuery(FIND_MACHINE_BY_ID_PREFETCH_LAZY_ASSOCIATIONS);
        query.setParameter("id", machineInstanceId);

        // With COMMIT flush mode the provider does not have to flush pending changes before
        // running the query, so unflushed edits in the current persistence context may not affect
        // the result.
        query.setFlushMode(FlushModeType.COMMIT);
        if (cacheQuery) {
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.FindEntityByIdQueryCache");
        }

        List<MachineInstanceEntity> results = query.getResultList();

        // The query filters on the primary key, so at most one distinct entity is expected; an
        // empty list means no machine has that id.
        if (results.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(results.get(0));
    }

    public List<MachineInstanceEntity> findAnotherAccountMachineWithName(long machineId, String machineName, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ANOTHER_ACCOUNT_MACHINE_WITH_NAME);
        query.setParameter("id", machineId);
        query.setParameter("accountId", accountId);
        query.setParameter("name", machineName);

        return (List<MachineInstanceEntity>) query.getResultList();
    }

    public List<MachineInstanceEntity> findAnotherMachineWithIp(long machineId, String ipAddress) {
        final Query query = emProvider.get().createQuery(FIND_ANOTHER_MACHINE_WITH_IP);
        query.setParameter("id", machineId);
        query.setParameter("ipAddress", ipAddress);

        return (List<MachineInstanceEntity>) query.getResultList();
    }

    /**
     * Every input id becomes a key up front, so machines with no nodes map to an empty set. For
     * example, input {7, 9} with rows [101, 7] and [102, 7] yields {7: {101, 102}, 9: {}}.
     */
    public Map<Long, Set<Long>> getApplicationComponentNodeIdsForMachineInstanceIds(Set<Long> machineInstanceIds) {
        Map<Long, Set<Long>> machineIdToNodeIds = new HashMap<>(machineInstanceIds.size());
        for (long machineId : machineInstanceIds) {
            machineIdToNodeIds.put(machineId, new HashSet());
        }

        // The lookup is delegated to the inherited findByIdInBatches helper, which receives the id
        // set and the parameter name the JPQL uses for it.
        List<Object[]> machineIdAndNodeIdList = findByIdInBatches(getEntityManager(),
                FIND_NODE_IDS_FOR_MACHINES,
                machineInstanceIds,
                "machineInstanceIds");
        for (Object[] machineIdAndNodeId : machineIdAndNodeIdList) {
            long nodeId = (Long) machineIdAndNodeId[0];
            long machineId = (Long) machineIdAndNodeId[1];

            // The query only returns machine ids taken from the input set, so this lookup finds a
            // set that was placed in the map above.
            Set<Long> nodeIdsForMachine = machineIdToNodeIds.get(machineId);
            nodeIdsForMachine.add(nodeId);
        }

        return machineIdToNodeIds;
    }

    public List<Long> getApplicationComponentNodeIdsForMachineAndAccount(long accountId, long machineId) {
        final Query query = emProvider.get().createQuery(FIND_NODE_IDS_FOR_MACHINE_AND_ACCOUNT);
        query.setParameter("machineInstanceId", machineId);
        query.setParameter("accountId", accountId);

        // The result is marked cacheable in the Hibernate query cache, and COMMIT flush mode means
        // pending changes are not flushed first.
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        List<Long> results = query.getResultList();

        return results;
    }

    public Optional<MachineInstanceEntity> getRunningMachineByName(String machineName, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ACCOUNT_MACHINE_BY_NAME);
        query.setParameter("accountId", accountId);
        query.setParameter("name", machineName);

        List<MachineInstanceEntity> machines = query.getResultList();
        if (machines.isEmpty()) {
            return Optional.absent();
        }
        // Several live machines may share a name; the query has no order by, so which one is
        // returned after the warning is not fixed.
        if (machines.size() > 1) {
            logger.warning("Encountered more than one running machine with name ["
                    + machineName + "] for account id [" + accountId + "]");
        }
        return Optional.of(machines.get(0));
    }

    /**
     * Only the ids are queried. Each entity is then loaded with em.find, which can return
     * instances already held in the persistence context, at the cost of one lookup per id.
     */
    public List<MachineInstanceEntity> getAllMachines(long accountId) {
        EntityManager em = emProvider.get();
        final Query query = em.createQuery(FIND_ALL_ACCOUNT_MACHINES);
        query.setParameter("accountId", accountId);

        List<Long> machineIds = (List<Long>) query.getResultList();
        List<MachineInstanceEntity> machines = new ArrayList(machineIds.size());
        for (long machineId : machineIds) {
            machines.add(em.find(MachineInstanceEntity.class, machineId));
        }

        return machines;
    }

    public Set<String> getAllMachineHostIdsByAccountIdAndAppTierNodeIds(long accountId, @NonNull Set<Long> appIds, @NonNull Set<Long> tierIds, @NonNull Set<Long> nodeIds) {
        String jpql;
        // The base query is picked from the broadest non-empty filter so that every alias an
        // appended clause uses is joined. For example, appIds empty, tierIds {5} and nodeIds {8}
        // pick the node-tier base, then add the tier clause and the node clause.
        if (!appIds.isEmpty()) {
            jpql = FIND_WITH_NODE_TIER_APP_BY_ACCT_ID;
        } else if (!tierIds.isEmpty()) {
            jpql = FIND_WITH_NODE_TIER_BY_ACCT_ID;
        } else if (!nodeIds.isEmpty()) {
            jpql = FIND_WITH_NODE_BY_ACCT_ID;
        } else {
            jpql = FIND_ALL_MACHINE_HOSTS_BY_ACCOUNT_ID;
        }

        // Empty sets add no clause, so an empty IN list never reaches the query.
        if (!appIds.isEmpty()) {
            jpql += AND_APP_IDS;
        }
        if (!tierIds.isEmpty()) {
            jpql += AND_TIER_IDS;
        }
        if (!nodeIds.isEmpty()) {
            jpql += AND_NODE_IDS;
        }

        TypedQuery<String> query = emProvider.get().createQuery(jpql, String.class);
        query.setParameter("accountId", accountId);
        // Parameters are bound only for clauses that were appended, because JPA rejects setting a
        // parameter name the query does not contain.
        if (!appIds.isEmpty()) {
            query.setParameter("appIds", appIds);
        }
        if (!tierIds.isEmpty()) {
            query.setParameter("tierIds", tierIds);
        }
        if (!nodeIds.isEmpty()) {
            query.setParameter("nodeIds", nodeIds);
        }

        // The query already selects DISTINCT; copying into a HashSet gives callers a modifiable
        // set.
        return new HashSet<String>(query.getResultList());
    }

    public List<MachineInstanceEntity> getAllMachineEntities() {
        final Query query = emProvider.get().createQuery(FIND_ALL_MACHINES_PREFETCH_LAZY_ASSOCIATIONS);
        query.setFlushMode(FlushModeType.COMMIT);
        List<MachineInstanceEntity> results = query.getResultList();

        return results;
    }

    /**
     * Returns every machine id regardless of account, status or historical flag.
     */
    public List<Long> getAllMachineIds() {
        final Query query = emProvider.get().createQuery(FIND_ALL_MACHINE_IDS);
        List<Long> results = query.getResultList();

        return results;
    }

    public List<MachineInstanceEntity> getAllMachinesForImage(long imageId, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_ACCOUNT_MACHINES_FOR_IMAGE);
        query.setParameter("imageId", imageId);
        query.setParameter("accountId", accountId);
        return query.getResultList();
    }

    /**
     * The varargs array is converted to a List so it can be bound to the IN (:ids) parameter; ids
     * from another account, historical rows or STOPPED rows are filtered out.
     */
    public List<MachineInstanceEntity> getMachinesForMachineInstanceIds(long accountId, long... machineInstanceIds) {
        List<Long> machineIdList = ArrayUtils.primitiveArrayToList(machineInstanceIds);

        final Query query = emProvider.get().createQuery(FIND_MACHINES_BY_IDS);
        query.setParameter("accountId", accountId);
        query.setParameter("ids", machineIdList);
        return query.getResultList();
    }

    public List<MachineInstanceEntity> getAllMachinesForApplication(long applicationId, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_ACCOUNT_MACHINES_FOR_APP);
        query.setParameter("applicationId", applicationId);
        query.setParameter("accountId", accountId);
        return query.getResultList();
    }

    public long[] getAllMachineIdsForApplication(long applicationId, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_ACCOUNT_MACHINE_IDS_FOR_APP);
        query.setParameter("applicationId", applicationId);
        query.setParameter("accountId", accountId);
        List<Long> allMachineIds = query.getResultList();
        // Commons Lang toPrimitive unboxes the Long array into a long[]; no matching machines
        // gives an empty array.
        return org.apache.commons.lang.ArrayUtils.toPrimitive(allMachineIds.toArray(new Long[allMachineIds.size()]));
    }

    /**
     * Same as getAllMachineIdsForApplication but for several application ids in one IN query;
     * distinct ensures a machine that hosts several of the applications appears once.
     */
    public long[] getAllMachineIdsForApplications(long[] applicationIds, long accountId) {
        List<Long> appIdList = ArrayUtils.primitiveArrayToList(applicationIds);

        final Query query = emProvider.get().createQuery(FIND_ALL_ACCOUNT_MACHINE_IDS_FOR_APPS);
        query.setParameter("applicationIds", appIdList);
        query.setParameter("accountId", accountId);
        List<Long> allMachineIds = query.getResultList();
        return org.apache.commons.lang.ArrayUtils.toPrimitive(allMachineIds.toArray(new Long[allMachineIds.size()]));
    }

    public List<MachineInstanceEntity> getAllStandaloneMachines(long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_ACCOUNT_STANDALONE_MACHINES);
        query.setParameter("accountId", accountId);

        return query.getResultList();
    }

    /**
     * setMaxResults caps one call at batchSize ids; the query has no order by, so which unused ids
     * fill the batch is not fixed.
     */
    public List<Long> getUnusedMachinesBatch(int batchSize) {
        Query query = emProvider.get().createQuery(FIND_UNUSED_MACHINES_IDS);
        query.setMaxResults(batchSize);

        List<Long> machineIds = query.getResultList();
        return machineIds;
    }

    public List<Object[]> getAppIdsForAllMonitoredMachines(long accountId) {
        EntityManager em = emProvider.get();
        final Query query = em.createQuery(FIND_ALL_APP_IDS_FOR_ALL_MONITORED_ACCOUNT_MACHINES);
        query.setParameter("accountId", accountId);

        return (List<Object[]>) query.getResultList();
    }

    /**
     * No historical or status filter applies here, unlike getRunningMachineByName, and with
     * several matches the first row returned is used.
     */
    public Optional<MachineInstanceEntity> getMachine(String internalName, long accountId) {
        final Query query = emProvider.get().createQuery(FIND_MACHINE_BY_INTERNAL_NAME_AND_ACCOUNT_ID);
        query.setParameter("accountId", accountId);
        query.setParameter("internalName", internalName);

        List<MachineInstanceEntity> machines = (List<MachineInstanceEntity>) query.getResultList();
        if (machines.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(machines.get(0));
    }

    public int countAppNodesForMachine(long machineId, long applicationId) {
        Query query = emProvider.get().createQuery(COUNT_APP_NODES_FOR_MACHINE);
        query.setParameter("machineId", machineId);
        query.setParameter("applicationId", applicationId);

        query.setHint("org.hibernate.cacheable", true);
        // The count arrives as a Long and is narrowed with intValue, so a count above
        // Integer.MAX_VALUE would wrap.
        return ((Long) query.getSingleResult()).intValue();
    }

    public long getMachineCountUsingImages(Set<Long> objectIds) {
        Query query = emProvider.get().createQuery(FIND_MACHINE_COUNT_USING_IMAGES);
        query.setParameter("imageIds", objectIds);

        // The count comes back as a boxed Long, and the cast unboxes it; machines of any account
        // and status are counted.
        return (long) query.getSingleResult();
    }

    public Collection<Long> getApplicationIdsOfMachine(long machineId) {
        Query query = emProvider.get().createQuery(FIND_ALL_APP_IDS_FOR_MACHINE);
        query.setParameter("machineId", machineId);

        query.setHint("org.hibernate.cacheable", true);
        return (Collection<Long>) query.getResultList();
    }

    /**
     * At most maxElements ids are returned; without an order by, which marked ids fall inside the
     * limit is not fixed, and the result is an immutable copy.
     */
    public Set<Long> findMachineIdsMarkedForDelete(int maxElements) {
        TypedQuery<Long> query = emProvider.get().createQuery(FIND_MACHINE_IDS_MARKED_FOR_DELETE, Long.class);
        query.setMaxResults(maxElements);

        return ImmutableSet.copyOf(query.getResultList());
    }

    public List<MachineInstanceEntity> getAllMonitoredMachines(long accountId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_MONITORED_ACCOUNT_MACHINES);
        query.setParameter("accountId", accountId);

        return query.getResultList();
    }

    public Set<Long> findByNodeIds(Set<Long> nodeIds) {
        // Nodes without a machine are excluded, and distinct plus the HashSet collapse nodes that
        // share a machine.
        Query query = emProvider.get().createQuery("select distinct(e.machine.id) from ApplicationComponentNodeEntity e where e.id IN (:nodeIds) and e.machine IS NOT NULL");
        query.setParameter("nodeIds", nodeIds);

        return new HashSet<Long>(query.getResultList());
    }

    public List<MachineInstanceEntity> getMachinesByAccountIdAndNames(long accountId, Set<String> internalNames) {
        // Names are hashed with AEntity.computeSha1ForStringLowerCase to match the stored
        // sha1OfInternalName column; only the map's values, the hashes, are bound, and the name
        // keys are not used here.
        Map<String, String> sha1s = constructSha1OfNames(internalNames);

        TypedQuery<MachineInstanceEntity> query = emProvider.get().createQuery(
                FIND_MACHINE_BY_ACCOUNT_ID_AND_INTERNAL_NAMES,
                MachineInstanceEntity.class);
        query.setParameter("accountId", accountId);
        query.setParameter("internal_name_sha1s", sha1s.values());

        return query.getResultList();
    }

    /**
     * Maps each name to its hash; names in a case-insensitive set that differ only in letter case
     * could produce the same hash, and the values collection would then carry duplicates.
     */
    private static Map<String, String> constructSha1OfNames(Set<String> names) {
        Map<String, String> sha1OfNames = new HashMap<String, String>();
        for (String name : names) {
            sha1OfNames.put(name,
                    AEntity.computeSha1ForStringLowerCase(name));
        }

        return sha1OfNames;
    }

    /**
     * Counts every machine row of the account, including historical and STOPPED ones; COMMIT flush
     * mode means pending changes are not flushed first.
     */
    public long getCountForAccountById(long accountId) {
        TypedQuery<Long> query = emProvider.get().createQuery(GET_MACHINE_INSTANCE_COUNT_FOR_ACCOUNT_BY_ID, Long.class);
        query.setParameter("accountId", accountId);
        query.setFlushMode(FlushModeType.COMMIT);

        return query.getSingleResult();
    }

    public Map<Long, Set<Long>> getMachineIdsByAccountIds(Set<Long> accountIds) {
        Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
        // Returning early on an empty set avoids running the query with an empty IN list.
        if (accountIds.isEmpty()) {
            return map;
        }

        // Each requested account starts with an empty set, so accounts without machines still
        // appear as keys.
        for (long accountId : accountIds) {
            map.put(accountId, new HashSet<Long>());
        }

        Query query = emProvider.get().createQuery(FIND_ALL_MACHINE_IDS_BY_ACCOUNT_IDS);
        query.setParameter("accountIds", accountIds);
        List<Object[]> results = query.getResultList();
        if (results.isEmpty()) {
            return map;
        }

        for (Object[] entry : results) {
            Long machineId = (Long) entry[0];
            Long accountId = (Long) entry[1];

            // The query only returns account ids from the input set, so map.get finds a set
            // created above.
            map.get(accountId).add(machineId);
        }

        return map;
    }

    /**
     * Ordering by id means a limit of maxElements keeps the lowest ids, and Guava's ImmutableSet
     * preserves that ascending order when iterated.
     */
    public Set<Long> getMachineIdsByAccountId(long accountId, int maxElements) {
        TypedQuery<Long> query = emProvider.get().createQuery(
                FIND_ALL_MACHINE_IDS_BY_ACCOUNT_ID_ORDER_BY_MACHINE_ID, Long.class);
        query.setParameter("accountId", accountId);
        query.setMaxResults(maxElements);
        query.setFlushMode(FlushModeType.COMMIT);

        return ImmutableSet.copyOf(query.getResultList());
    }
}

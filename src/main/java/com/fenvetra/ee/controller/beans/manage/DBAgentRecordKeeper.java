package com.fenvetra.ee.controller.beans.manage;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgent;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Tracks recent DB agent config requests and registered/available DB agents.
 * 
 * Every agent config request is recorded and used to determine which DB agents have made a config
 * request within {@link KAppServerConstants#getDBAgentDownAfterSeconds()} seconds. These DB agents
 * are considered to be "up" and may be returned from
 * {@link DBAgentRecordKeeper#getAvailableDBAgentNames}.
 * 
 * Each registered agent's data is also recorded temporarily.
 */
@Singleton
final class DBAgentRecordKeeper {

    /**
     * Track the most recent update date for every agent id, for each account.
     */
    private final Map<Long /* account id */, Map<Long /* agent id */, Date /* latest config*/>> latestConfigRequestDateByAgentIdByAccountId =
        new ConcurrentHashMap<>(4);

    /**
     * Temporarily track each registered DB agent in a per account map over agent ids.
     */
    private final Map<Long /* account id */, Map<Long /* agent id */, RegisteredAgent>> registeredAgentByAgentIdByAccountId =
     new ConcurrentHashMap<>(4);

    /**
     * Temporarily track the registered DB agents, per account, by agent names.
     */
    private final Map<Long /* account id */, Map<String /* agent name */, Map<Long /* agent id */, RegisteredAgent>>> registeredAgentByAgentIdByNameByAccountId =
        new ConcurrentHashMap<>(4);

    /**
     * For testing purposes, one can pass in a custom clock here for deterministic results.
     */
    private Clock clock;

    /**
     * Read from the system clock, not from now(), because the constructor runs before any clock
     * can be set; a stubbed clock never affects this value.
     */
    private final Instant creationInstant;

    DBAgentRecordKeeper() {
        this.creationInstant = Instant.now();
    }

    /**
     * Returns null for an unregistered agent. Expired records are not cleared first, so an expired
     * but not yet cleared registration still yields its name.
     */
    String getAgentName(long accountId, long agentId) {
        RegisteredAgent registeredAgent = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId).get(agentId);

        if (registeredAgent == null) {
            return null;
        }

        return registeredAgent.dbAgent.getAgentName();
    }

    /**
     * Overwrites any earlier time, so only the latest config request per agent is kept.
     */
    void recordConfigRequestTime(long accountId, long agentId) {
        Instant nowInstant = now();
        Date onEnterDate = Date.from(nowInstant);

        getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId).put(agentId, onEnterDate);
    }

    /**
     * Among agents registered under this name, picks the one with the latest last start time (ties
     * go to the higher id) that is currently up. Returns null if the name is unknown, has no
     * agents, or none of them is up.
     */
    Long getAuthoritativeAgentId(long accountId, String name) {
        Map<Long, RegisteredAgent> registeredAgentByAgentIdForName  = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId).get(name);
        if (registeredAgentByAgentIdForName == null || registeredAgentByAgentIdForName.isEmpty()) {
            return null;
        }
        return registeredAgentByAgentIdForName.values().stream()
                                              .sorted(Collections.reverseOrder())
                                              .map(t -> t.dbAgent.getId())
                                              .filter(t -> isAgentUp(accountId, t))
                                              .findFirst()
                                              .orElse(null);

    }

    /**
     * Expired records are cleared first so stale registrations drop out. Names come from
     * registrations plus the given config names; duplicates collapse.
     */
    String[] getAvailableDBAgentNames(long accountId, Set<String> agentNamesInConfigs) {
        clearExpiredRecords(accountId);

        Set<String> namesKeySet = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId).keySet();
        Set<String> agentNameSet = new HashSet<>(namesKeySet);
        agentNameSet.addAll(agentNamesInConfigs);

        // Removing the default name before sorting and inserting it at index 0 keeps it exactly
        // once and always first, even if no agent or config uses it. Example: {"b", "a"} gives
        // ["Default Database Agent", "a", "b"].
        agentNameSet.remove("Default Database Agent");
        List<String> agentNamesList = new ArrayList<>(agentNameSet);
        Collections.sort(agentNamesList);
        agentNamesList.add(0, "Default Database Agent");
        String[] agentNames = agentNamesList.toArray(new String[agentNamesList.size()]);

        return agentNames;
    }

    /**
     * Registering the same id again replaces its entry in both maps.
     */
    void registerDBAgent(long accountId, DBAgent dbAgent) {
        Map<Long, RegisteredAgent> registeredAgentByAgentId = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId);
        Map<String, Map<Long, RegisteredAgent>> registeredAgentByAgentIdByName = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId);
        RegisteredAgent registeredAgent = new RegisteredAgent(dbAgent);
        long dbAgentId = dbAgent.getId();

        // Lock on the per-account name map so this create-then-put cannot interleave with
        // clearExpiredRecords dropping an empty name bucket. Otherwise this registration could be
        // lost with the removed bucket.
        synchronized (registeredAgentByAgentIdByName) {
            Map<Long, RegisteredAgent> registeredAgentByAgentIdForName = registeredAgentByAgentIdByName.computeIfAbsent(dbAgent.getAgentName(), k -> new ConcurrentHashMap<>());
            registeredAgentByAgentIdForName.put(dbAgentId, registeredAgent);
        }

        registeredAgentByAgentId.put(dbAgentId, registeredAgent);
    }

    /**
     * Returns only agents that are up, newest last start time first. Flags are set on a new
     * DBAgent built from the stored one, not on the stored one.
     */
    DBAgent[] getDBAgents(long accountId) {
        Map<Long, RegisteredAgent> registeredAgentByAgentId = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId);

        List<RegisteredAgent> registeredAgents = new ArrayList<>(registeredAgentByAgentId.values());
        Collections.sort(registeredAgents, Collections.reverseOrder());

        Map<String, Long> knownAuthoritativeAgentIdsByName = new HashMap<>();

        List<DBAgent> dbAgents = new ArrayList<>(registeredAgents.size());

        for (RegisteredAgent registeredAgent : registeredAgents) {


            boolean agentUp = isAgentUp(accountId, registeredAgent.dbAgent.getId());

            if (!agentUp) {
                // agents that are not up are not returned
                continue;
            }

            DBAgent dbAgent = new DBAgent(registeredAgent.dbAgent);

            String name = dbAgent.getAgentName();

            //set authoritative
            Long authoritativeId;
            // Caches the authoritative id per name, including a null result, so it is computed
            // once per name per call.
            if (!knownAuthoritativeAgentIdsByName.containsKey(name)) {
                authoritativeId = getAuthoritativeAgentId(accountId, name);
                knownAuthoritativeAgentIdsByName.put(name, authoritativeId);
            } else {
                authoritativeId = knownAuthoritativeAgentIdsByName.get(name);
            }
            // When the name has no authoritative id, equals(null) is false and no agent is marked
            // authoritative.
            dbAgent.setAuthoritative(Long.valueOf(dbAgent.getId()).equals(authoritativeId));

            dbAgent.setAgentUp(agentUp);

            dbAgents.add(dbAgent);
        }

        return dbAgents.toArray(new DBAgent[dbAgents.size()]);
    }

    /**
     * Returns a snapshot copy; later registrations or expiry do not change it.
     */
    Set<Long> getUnexpiredAgentIds(long accountId) {
        clearExpiredRecords(accountId);

        Map<Long, RegisteredAgent> registeredAgentByAgentId =
            getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId);

        return new HashSet<>(registeredAgentByAgentId.keySet());
    }

    Instant getCreationInstant() {
        return creationInstant;
    }

    /**
     * Returns the current instant, taken from the {@link #clock} if one has been set/stubbed.
     * 
     * @see #setClock(Clock)
     */
    Instant now() {
        // A clock set through setClock replaces the system clock for every time check in this
        // class.
        return clock == null ? Instant.now() : Instant.now(clock);
    }

    @VisibleForTesting
    void clearAllRecords(long accountId) {
        getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId).clear();
        getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId).clear();
        getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId).clear();
    }

    @VisibleForTesting
    boolean isEmpty(long accountId) {
        boolean empty = getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId).isEmpty()
            && getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId).isEmpty()
            && getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId).isEmpty();

        return empty;
    }

    /**
     * Set a clock to use for testing purposes. It is recommended to use a
     * {@link Clock#fixed(Instant, java.time.ZoneId) fixed clock} so that
     * {@link #now()} always returns the same instant.
     * 
     * If set, all internally generated dates will be based on this clock.
     */
    @VisibleForTesting
    void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Config request times are expired first, so the containsKey check below sees only unexpired
     * requests. A registration is dropped once its last start time is more than the expiry minutes
     * old and its agent has no unexpired config request.
     */
    private void clearExpiredRecords(long accountId) {
        Instant nowInstant = now();
        Date onEnterDate = Date.from(nowInstant);

        clearExpiredConfigRequestTimes(accountId, onEnterDate);

        Map<Long, Date> latestConfigRequestDateByAgentId = getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId);
        Map<Long, RegisteredAgent> registeredAgentByAgentId = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByAccountId);
        Map<String, Map<Long, RegisteredAgent>> registeredAgentByAgentIdByName = getNestedMapByAccountId(accountId, registeredAgentByAgentIdByNameByAccountId);

        int expiryMinutes = KAppServerConstants.getDBAgentRecordExpiryMinutes();
        long onEnterTime = onEnterDate.getTime();

        // Iterates over a copy of the names so buckets can be removed during the loop.
        Set<String> nameKeys = new HashSet<>(registeredAgentByAgentIdByName.keySet());

        for (String name : nameKeys) {
            Map<Long, RegisteredAgent> registeredAgentByAgentIdForName = registeredAgentByAgentIdByName.get(name);

            if (registeredAgentByAgentIdForName != null && !registeredAgentByAgentIdForName.isEmpty()) {
                List<RegisteredAgent> registeredAgentsForName = new ArrayList<>(registeredAgentByAgentIdForName.values());

                for (RegisteredAgent registeredAgent : registeredAgentsForName) {
                    Date startTime = registeredAgent.dbAgent.getAgentDetails().getLastStartTime();
                    long dbAgentId = registeredAgent.dbAgent.getId();

                    // remove all timed out temporarily cached agent registration data unless there was a more recent
                    // config request
                    if (isDiffMoreThan(startTime.getTime(), onEnterTime, TimeUnit.MINUTES, expiryMinutes)
                        && !latestConfigRequestDateByAgentId.containsKey(dbAgentId)) {

                        // Two-argument remove deletes only if the mapped agent is still equal to
                        // this one. A re-registration with a different start time made meanwhile
                        // is kept.
                        registeredAgentByAgentIdForName.remove(dbAgentId, registeredAgent);
                        registeredAgentByAgentId.remove(dbAgentId, registeredAgent);
                    }
                }
            }

            if (registeredAgentByAgentIdForName != null && registeredAgentByAgentIdForName.isEmpty()) {
                synchronized (registeredAgentByAgentIdByName) {
                    // Removes the bucket only if it still equals an empty map; Map equality
                    // compares contents. Together with the lock, an agent registered concurrently
                    // is not discarded.
                    registeredAgentByAgentIdByName.remove(name, Collections.emptyMap());
                }
            }
        }
    }

    private void clearExpiredConfigRequestTimes(Long accountId, Date onEnterDate) {
        int expiryMinutes = KAppServerConstants.getDBAgentRecordExpiryMinutes();
        long onEnterTime = onEnterDate.getTime();
        Map<Long, Date> latestConfigRequestDateByAgentId = getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId);
        Set<Long> agentIdKeys = new HashSet<>(latestConfigRequestDateByAgentId.keySet());

        // remove all timed out temporarily cached agent config data
        for (Long agentId : agentIdKeys) {
            Date configRequestTime = latestConfigRequestDateByAgentId.get(agentId);

            if (configRequestTime != null) {
                long configRequestTimeMillis = configRequestTime.getTime();

                if (isDiffMoreThan(configRequestTimeMillis, onEnterTime, TimeUnit.MINUTES, expiryMinutes)) {
                    latestConfigRequestDateByAgentId.remove(agentId, configRequestTime);
                }
            }
        }
    }

    /**
     * Helper method used to determine if the time difference between two dates exceeds the number of given time units.
     * 
     * @return {@code true} if {@code lateMillis minus earlyMillis} is greater than {@code units * number of millis in
     *         timeUnit}, {@code false} otherwise.
     */
    private boolean isDiffMoreThan(long earlyMillis, long lateMillis, TimeUnit timeUnit, int units) {
        // Strictly greater, so a gap exactly equal to the limit does not count. Example: 5 minutes
        // is 300000 ms; a diff of 300000 is false and 300001 is true.
        long diff = lateMillis - earlyMillis;
        long unitsMillis = timeUnit.toMillis(units);

        return diff > unitsMillis;
    }

    /**
     * An agent is up only if it made a config request within getDBAgentDownAfterSeconds seconds;
     * no recorded request means down.
     */
    private boolean isAgentUp(Long accountId, Long agentId) {
        Map<Long, Date> latestConfigRequestDateByAgentId =
            getNestedMapByAccountId(accountId, latestConfigRequestDateByAgentIdByAccountId);

        Date lastConfigRequestDate = latestConfigRequestDateByAgentId.get(agentId);
        Instant nowInstant = now();

        boolean down = lastConfigRequestDate == null || isDiffMoreThan(lastConfigRequestDate.getTime(),
                Date.from(nowInstant).getTime(), TimeUnit.SECONDS, KAppServerConstants.getDBAgentDownAfterSeconds());
        return !down;
    }

    /**
     * Creates and stores an empty nested map on first use, so even reads add an account entry.
     * computeIfAbsent on ConcurrentHashMap gives concurrent callers the same nested map.
     */
    private <K, V> Map<K, V> getNestedMapByAccountId(long accountId, Map<Long, Map<K, V>> map) {
        return map.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    /**
     * Ordered by last start time, then by id. equals and hashCode use the same two fields, so they
     * agree with compareTo. Reverse order puts the newest agent first.
     */
    private class RegisteredAgent implements Comparable<RegisteredAgent> {

        private DBAgent dbAgent;

        private RegisteredAgent(DBAgent dbAgent) {
            this.dbAgent = dbAgent;
        }

        /**
         * Returns an increasing priority value, by comparing first by last start time and - if the start date is
         * the same - by comparing the DB agent id.
         */
        @Override
        public int compareTo(RegisteredAgent other) {
            int comparison = dbAgent.getAgentDetails().getLastStartTime().compareTo(
                other.dbAgent.getAgentDetails().getLastStartTime());

            if (comparison == 0) {
                // if start times are the same, compare by id
                comparison = Long.valueOf(dbAgent.getId()).compareTo(other.dbAgent.getId());
            }

            return comparison;
        }

        @Override
        public int hashCode() {
            return Objects.hash(dbAgent.getAgentDetails().getLastStartTime(), dbAgent.getId());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RegisteredAgent that = (RegisteredAgent) o;

            return compareTo(that) == 0;
        }
    }
}

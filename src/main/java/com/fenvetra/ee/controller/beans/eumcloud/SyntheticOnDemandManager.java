/*
 * Tracks on-demand synthetic measurements in an in-memory cache and moves them through their
 * lifecycle. requestSingleMeasurement asks the EUM client for a measurement inside a Hystrix
 * command, checks the returned id and caches a new state entry for it. totalStatusUpdate runs
 * three steps under the manager's lock: it times out live entries, downloads the current state of
 * IN_PROGRESS ones and queues completed events for an asynchronous write, then asks the persistor
 * whether DOWNLOADED entries have been written. StatusCache keeps a map of states, a newest-first
 * deque capped at a fixed size, and a set of live ids that is refreshed after each state change.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dis.core.rpc.hystrix.HystrixExceptionHelper;
import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurement;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.eumcloud.synthetic.api.EUMCloudDownloadSynthMeasurementsResponse;
import com.appdynamics.synthetic.SynthMeasurement;
import com.appdynamics.synthetic.SynthMeasurementSpec;
import com.appdynamics.synthetic.mapper.SynthDTOMapper;
import com.google.common.base.Optional;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles EUM synthetic on-demand measurements.
 */

public class SyntheticOnDemandManager {

    /**
     * Upper bound on cached measurements; once the deque holds more than 10,000 ids, the oldest
     * are dropped from all three StatusCache collections.
     */
    private static final int MAX_CACHED_MEASUREMENTS = 10*1000;

    private static final Logger logger = Logger.getLogger(SyntheticOnDemandManager.class.getName());

    /**
     * Clock passed into each new measurement state when it is cached.
     */
    private final ClockUtils.IClock clock;

    private final StatusCache statusCache = new StatusCache();

    private final SynthDTOMapper synthDTOMapper;

    /**
     * Converts exceptions thrown while executing a Hystrix command before requestSingleMeasurement
     * rethrows them.
     */
    private HystrixExceptionHelper hystrixExceptionHelper;

    public SyntheticOnDemandManager(ClockUtils.IClock clock, SynthDTOMapper synthDTOMapper) {
        this.clock = clock;
        this.synthDTOMapper = synthDTOMapper;
        this.hystrixExceptionHelper = new HystrixExceptionHelper();
    }

    /******************************* Delete API ***********************************/

    boolean deleteMeasurementBySnapshotId(long snapshotId) {
        // Returns false when no cached measurement has a persisted event id equal to snapshotId.
        return statusCache.deleteMeasurementBySnapshotId(snapshotId);
    }

    /******************************* Status API ***********************************/


    EUMSyntheticEventStatus getEventStatus(EUMCloudSynthMeasurementId id) {
        // Returns null for an id that was never cached, or was since evicted or deleted.
        return statusCache.lookupStatus(id);
    }

    EUMSyntheticEventStatus[] getLatestEventsStats(int maxResults) {
        // Newest measurements come first, and at most maxResults of them are returned.
        return statusCache.getLatestStats(maxResults);
    }


    /**
     * The manager's monitor keeps update passes from overlapping; StatusCache methods also take
     * the cache's own lock. Timeouts run first, so entries that the check drops from the live set
     * are not queried by the two later steps, since both read only live ids.
     */
    void totalStatusUpdate(ISyntheticDownloader downloader, ISyntheticPersistor persistor, String appId) {

        synchronized (this) {

            // check for measurement timeouts and update their status
            statusCache.timeoutCheckAllLiveMeasurements(appId);

            // get and update current state of all pending measurements
            updateMeasurementsInProgress(downloader, persistor, appId);

            // re-check downloaded measurements for persistence status
            updateDownloadedMeasurements(persistor, appId);
        }
    }

    /**
     * Sends all live IN_PROGRESS ids in one download call. It checks that the reply matches the
     * request, first by length and then by the id at each index, applies each measurement to its
     * cached state, queues complete ones and starts the asynchronous write. Any exception,
     * including those from its own checks, is logged at WARNING and ends the pass; entries already
     * updated stay updated.
     */
    private void updateMeasurementsInProgress(ISyntheticDownloader downloader, ISyntheticPersistor persistor, String appId) {

        // Declared outside the try so the catch can log both; either may still be null there.
        ArrayList<EUMCloudSynthMeasurementId> measurementsInProgress = null;
        EUMCloudDownloadSynthMeasurementsResponse response = null;

        try {

            measurementsInProgress = statusCache.getAllMeasurementsInProgress();
            if (measurementsInProgress.isEmpty()) return; // nothing to do

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Updating " + measurementsInProgress.size() + " measurements IN_PROGRESS for app " + appId);

            // make the call to Cloud
            response = downloader.downloadMeasurements(measurementsInProgress);

            // response has same length as the query, as well as same entries in the same order
            if (response.measurements.length != measurementsInProgress.size())
                throw new IllegalArgumentException("Wrong response length, expected " + measurementsInProgress.size());

            // process response length matches expected, therefore we can iterate manually
            for (int i = 0 ; i < measurementsInProgress.size() ; i++) {
                // Index i of the reply pairs with index i of the request, as the downloader
                // contract states.
                EUMCloudSynthMeasurement measurement = response.measurements[i];
                EUMCloudSynthMeasurementId expectedId = measurementsInProgress.get(i);

                // and because response uses same order as the query,
                // we can do this additional check for every entry
                if (!expectedId.equals(measurement.getId())) {
                    // Aborts the whole loop; entries before index i are already updated and may be
                    // queued, but asyncWriteQueuedEvents is not reached in this pass.
                    throw new IllegalArgumentException("Unexpected status id, i=" + i + " expectedId=" + expectedId);
                }

                // Does nothing if the entry was evicted or deleted after the ids were collected.
                statusCache.ifStatusTrackedUpdateFromCloud(measurement.id, measurement);

                // if was just completed, run async persist
                if (measurement.getStatus().complete()) {
                    // Only queued here; nothing is written until asyncWriteQueuedEvents below.
                    persistor.enqueueEventForWrite(measurement.getId(), measurement.getEvent());
                }
            }

            // One asynchronous write covers everything queued in this pass.
            persistor.asyncWriteQueuedEvents();

        } catch (Exception e) {
            logger.log(Level.WARNING, "Error updating measurements IN_PROGRESS, response:" +
                    response + ", measurementsInProgress:" + measurementsInProgress, e);
        }
    }

    /**
     * For each live DOWNLOADED id, passes whatever event id the persistor reports, null included,
     * to the cached state, which decides whether the measurement now counts as persisted.
     */
    private void updateDownloadedMeasurements(ISyntheticPersistor persistor, String appId) {

        try {

            ArrayList<EUMCloudSynthMeasurementId> downloadedMeasurements = statusCache.getAllDownloadedMeasurements();
            if (downloadedMeasurements.isEmpty()) return; // nothing to do

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Checking if any of " + downloadedMeasurements.size() +
                        " DOWNLOADED measurements have been persisted yet for app " + appId);

            for (EUMCloudSynthMeasurementId id : downloadedMeasurements) {
                Long persistedEventId = persistor.getEventIdIfAsyncWriteComplete(id);
                statusCache.ifStatusTrackedUpdateIfHasBeenPersisted(id, persistedEventId);
            }
        } catch (Exception e) {
            // Logged at SEVERE; the remaining ids of this pass are skipped until the next update.
            logger.log(Level.SEVERE, "Error updating DOWNLOADED measurements", e);
        }
    }


    /**
     * Three collections describe the same measurements and must stay in step. entryMap holds every
     * cached state, and the deque orders the same ids newest first for listing and eviction. The
     * TreeSet holds only ids whose state reports live, in the ids' natural order. Every method
     * that changes a state calls updateSetOfLiveMeasurements afterwards.
     */
    private class StatusCache {

        private final Map<EUMCloudSynthMeasurementId, SynthMeasurementState> entryMap   = new HashMap<EUMCloudSynthMeasurementId, SynthMeasurementState>();
        private final Deque<EUMCloudSynthMeasurementId> listOfMeasurementsLatestFirst = new ArrayDeque<EUMCloudSynthMeasurementId>();

        private final Set<EUMCloudSynthMeasurementId> setOfLiveMeasurements = new TreeSet<EUMCloudSynthMeasurementId>();


        /**
         * Walks the deque from the newest entry, converting states to DTOs until maxResults is
         * reached; with 3 cached and maxResults 10 it returns 3. A negative maxResults makes the
         * ArrayList constructor throw IllegalArgumentException.
         */
        synchronized EUMSyntheticEventStatus[] getLatestStats(int maxResults) {
            Collection<EUMSyntheticEventStatus> results = new ArrayList<EUMSyntheticEventStatus>(maxResults);

            for (EUMCloudSynthMeasurementId id : listOfMeasurementsLatestFirst) {
                if (results.size() >= maxResults) break;
                // Relies on every id in the deque having an entry in entryMap.
                results.add(entryMap.get(id).toDTO());
            }

            return results.toArray(new EUMSyntheticEventStatus[0]);
        }

        synchronized EUMSyntheticEventStatus lookupStatus(EUMCloudSynthMeasurementId id) {
            SynthMeasurementState state = entryMap.get(id);
            if (state == null) return null;
            return state.toDTO();
        }

        /**
         * Logs before taking the lock. A duplicate id throws IllegalStateException and leaves the
         * cache unchanged. With 10,000 entries already cached, adding one makes 10,001, and
         * eviction then drops the oldest.
         */
        void cacheNewStatus(EUMCloudSynthMeasurementId id, EUMCloudSynthMeasurementSpec spec, ClockUtils.IClock clock) {
            logger.log(Level.INFO, "Caching new measurement, id:" + id + ", spec:" + spec);

            synchronized (this) {
                if (entryMap.get(id) != null)
                    throw new IllegalStateException("Measurement ID collision: " + id.toString());
                SynthMeasurementState newSynthMeasurementState = new SynthMeasurementState(clock, spec, id);
                entryMap.put(id, newSynthMeasurementState);
                // Adding at the front keeps the deque ordered newest first.
                listOfMeasurementsLatestFirst.addFirst(id);


                // The fresh state joins the live set only if it reports live.
                updateSetOfLiveMeasurements(newSynthMeasurementState);

                // make sure we aren't holding too many
                evictOldEntriesIfLimitExceeded();
            }
        }

        /**
         * Removes the entry from all three collections, so listing, lookup and updates no longer
         * see it.
         */
        boolean deleteMeasurementBySnapshotId(long snapshotId) {
            logger.log(Level.INFO, "Deleting measurement with snapshot id " + snapshotId);

            synchronized (this) {
                // Linear scan over every cached state.
                EUMCloudSynthMeasurementId id = findMeasurmentWithSnapshotId(snapshotId);
                if (id == null)
                    return false;

                listOfMeasurementsLatestFirst.remove(id);
                entryMap.remove(id);
                setOfLiveMeasurements.remove(id);
                return true;
            }
        }

        /**
         * Returns the first state whose persisted event id equals snapshotId, or null; among
         * duplicates, HashMap iteration order decides. Its only caller holds the cache lock.
         */
        private EUMCloudSynthMeasurementId findMeasurmentWithSnapshotId(long snapshotId) {
            for(SynthMeasurementState state : entryMap.values()) {
                // measurements not yet persisted have no event id
                Long persistedEventId = state.getPersistedEventId();
                if (persistedEventId != null && snapshotId == persistedEventId.longValue()) {
                    return state.getId();
                }
            }
            return null;
        }

        /**
         * Removes ids from the back of the deque (the oldest) until at most 10,000 remain, in all
         * three collections.
         */
        synchronized void evictOldEntriesIfLimitExceeded(){
            while (listOfMeasurementsLatestFirst.size() > MAX_CACHED_MEASUREMENTS) {
                EUMCloudSynthMeasurementId id = listOfMeasurementsLatestFirst.removeLast();
                entryMap.remove(id);
                setOfLiveMeasurements.remove(id);
            }
        }


        /**
         * Ignores ids no longer cached; otherwise applies the cloud data and re-evaluates live
         * membership.
         */
        synchronized void ifStatusTrackedUpdateFromCloud(EUMCloudSynthMeasurementId id, EUMCloudSynthMeasurement measurement) {
            SynthMeasurementState state = entryMap.get(id);
            if (state != null) {
                state.acceptMeasurementFromCloud(measurement);
                updateSetOfLiveMeasurements(state);
            }
        }

        /* It's the caller's responsibility, to determine if result was just persisted */
        synchronized void ifStatusTrackedUpdateIfHasBeenPersisted(EUMCloudSynthMeasurementId id, Long persistedEventId) {
            // Ignores ids no longer cached; otherwise applies the persistence result and
            // re-evaluates live membership.
            SynthMeasurementState state = entryMap.get(id);
            if (state != null) {
                state.acceptUpdateIfHasBeenPersisted(persistedEventId);
                updateSetOfLiveMeasurements(state);
            }
        }


        /**
         * Ids come in the live set's natural order, which becomes the order of the download
         * request.
         */
        ArrayList<EUMCloudSynthMeasurementId> getAllMeasurementsInProgress() {
            return getLiveMeasurementsWithStatusName("IN_PROGRESS");
        }

        ArrayList<EUMCloudSynthMeasurementId> getAllDownloadedMeasurements() {
            return getLiveMeasurementsWithStatusName("DOWNLOADED");
        }


        /**
         * Builds a new list under the lock, so callers can iterate it while the cache changes.
         * Only live ids are considered, so an entry with this status name that is no longer live
         * is not returned.
         */
        private synchronized ArrayList<EUMCloudSynthMeasurementId> getLiveMeasurementsWithStatusName(String statusName) {

            ArrayList<EUMCloudSynthMeasurementId> returnIds = new ArrayList<EUMCloudSynthMeasurementId>();

            for (EUMCloudSynthMeasurementId id : setOfLiveMeasurements) {
                SynthMeasurementState state = entryMap.get(id);
                // Assumes every live id also has an entry in entryMap.
                if (state.getStatusName().equals(statusName))
                    returnIds.add(id);
            }

            return returnIds;
        }

        /**
         * Not synchronized itself; every caller already holds the cache lock.
         */
        private void updateSetOfLiveMeasurements(SynthMeasurementState stateAfterChange) {
            EUMCloudSynthMeasurementId id = stateAfterChange.getId();
            if (stateAfterChange.isLive())
                setOfLiveMeasurements.add(id);
            else
                setOfLiveMeasurements.remove(id);
        }

        /**
         * Copies the live set first because updateSetOfLiveMeasurements may remove ids inside the
         * loop; iterating the TreeSet directly would then throw ConcurrentModificationException.
         */
        synchronized void timeoutCheckAllLiveMeasurements(String appId) {

            ArrayList<EUMCloudSynthMeasurementId> snapshotSetOfLiveMeasurements = new ArrayList<EUMCloudSynthMeasurementId>(setOfLiveMeasurements);
            if (snapshotSetOfLiveMeasurements.isEmpty()) return; // nothing to do

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Checking timeout in " + snapshotSetOfLiveMeasurements.size() + " live measurements for app " + appId);

            for (EUMCloudSynthMeasurementId id : snapshotSetOfLiveMeasurements) {
                SynthMeasurementState state = entryMap.get(id);
                state.timeoutCheck();
                updateSetOfLiveMeasurements(state);
            }
        }
    }


    /**
     * updateMeasurementsInProgress checks the length and ordering contract and treats a mismatch
     * as an error for the whole pass.
     */
    public interface ISyntheticDownloader {
        /* returned response may be assumed to have the same length as the request measurementIds,
           and to use the same id ordering inside the response.

           Can throw */
        EUMCloudDownloadSynthMeasurementsResponse downloadMeasurements(Collection<EUMCloudSynthMeasurementId> measurementIds) throws Exception;
    }


    /**
     * Events are queued with enqueueEventForWrite and written by asyncWriteQueuedEvents;
     * getEventIdIfAsyncWriteComplete is polled in later passes.
     */
    public interface ISyntheticPersistor {
        void enqueueEventForWrite(EUMCloudSynthMeasurementId id, EUMCloudEventDataItem event);

        void asyncWriteQueuedEvents();

        /* It's the caller's responsibility, to determine if result was just persisted - otherwise the result would be set over and over */
        Long getEventIdIfAsyncWriteComplete(EUMCloudSynthMeasurementId id);
    }


    /*********************** on-demand measurements ***************************/


    private abstract class SynthLemmingHystrixCommand<T> extends HystrixCommand<T> {

        /**
         * All such commands share one group key, a 20-thread pool, thread isolation and a
         * 50-second execution timeout, with the circuit breaker disabled, so a slow call fails by
         * timeout and never by a tripped breaker.
         */
        SynthLemmingHystrixCommand() {
            super(Setter.withGroupKey(
                    HystrixCommandGroupKey.Factory.asKey("SynthLemmingRelatedGroup"))
                    .andThreadPoolPropertiesDefaults(
                            HystrixThreadPoolProperties.Setter().withCoreSize(20))
                    .andCommandPropertiesDefaults(
                            HystrixCommandProperties.Setter()
                                    .withExecutionTimeoutInMilliseconds(50000)
                                    .withCircuitBreakerEnabled(false)
                                    .withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD)
                    ));
        }

    }


    /**
     * Blocks on execute() until the EUM client answers or the command fails. The state is cached
     * in onDemandManager's cache with its clock, which need not be this instance. If the id is
     * invalid, it throws IllegalArgumentException and nothing is cached.
     */
    public EUMCloudSynthMeasurementId requestSingleMeasurement(
                                                               final EUMClient eumClient,
                                                               final Credentials credentials, EUMCloudSynthMeasurementSpec spec, String appKey, SyntheticOnDemandManager onDemandManager) throws Exception {

        // Final so the anonymous command can capture it.
        final SynthMeasurementSpec synthMeasurementSpec = synthDTOMapper.eumToRawSynthMeasurementSpec(spec,appKey);
        SynthMeasurement synthMeasurement;
        try{
            synthMeasurement = new SynthLemmingHystrixCommand<SynthMeasurement>(){
                @Override
                protected SynthMeasurement run() throws Exception {
                    return eumClient.requestMeasurement(credentials, synthMeasurementSpec,Optional.absent());
                }
            }.execute();
        }catch(Exception e){
            // Every failure from execute() is passed through the helper and rethrown, so no
            // measurement is cached.
            throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
        }
        final EUMCloudSynthMeasurementId measurementId = new EUMCloudSynthMeasurementId().withId(synthMeasurement.getId());

        // double-check the ID we got, before saving it to cache...
        if (!EUMCloudSynthMeasurementId.isValid(measurementId)) {
            throw new IllegalArgumentException(
                    "Invalid measurement id, " + measurementId);
        }

        // cache it since this succeeded
        onDemandManager.statusCache.cacheNewStatus(measurementId, spec, onDemandManager.clock);

        // Builds a new id object from the same value instead of returning the cached instance.
        return new EUMCloudSynthMeasurementId().withId(synthMeasurement.getId());
    }


}

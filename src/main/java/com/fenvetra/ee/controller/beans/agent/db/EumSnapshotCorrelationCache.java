package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.utils.PropertiesConverter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches EUM snapshot correlation per cguid in 32 segments, each locked on its own, so threads
 * working on different segments don't block each other. Entries are dropped once they are
 * MILLIS_TO_LIVE old (10 min = 600000 ms).
 */
public class EumSnapshotCorrelationCache implements Serializable {

	private static final Logger logger = Logger.getLogger(EumSnapshotCorrelationCache.class.getName());

	/*
	 * how long an entry is kept before it gets purged
	 */
	public static final long MILLIS_TO_LIVE = 10 * 60 * 1000;

	/**
	 * Each segment holds at most the configured total divided by this count. For example, 32000
	 * total gives 1000 per segment. A total below 32 gives 0, and then every add is rejected.
	 */
	public static final int NUMBER_OF_SEGMENTS = 32;

	@SuppressWarnings("serial")
	private class Level2Store extends LinkedHashMap<String, EumSnapshotCorrelationCacheValue> {
		public static final int INITIAL_CAPACITY = 1024;

		Level2Store() {
			super(INITIAL_CAPACITY);
		}
	}

	private final Level2Store[] level1store = new Level2Store[NUMBER_OF_SEGMENTS];

	/**
	 * This field is transient, so it is not serialized with the segments.
	 */
	private transient ControllerFlags.DTO controllerFlagsDTO;

	/**
	 * Create new cache.
	 */
	public EumSnapshotCorrelationCache(ControllerFlags.DTO controllerFlagsDTO) {
		this.controllerFlagsDTO = controllerFlagsDTO;

		for (int i = 0; i < NUMBER_OF_SEGMENTS; i++) {
			level1store[i] = new Level2Store();
		}
	}

	/**
	 * Java's % keeps the sign of the hash, so the raw result lies in -31..31. Adding 32 to a
	 * negative result maps it into 0..31. For example, a hash of -5 gives -5 % 32 = -5, then 27. A
	 * null cguid throws here.
	 */
	private static int getLevel1Index(String cguid) {
		int h = (cguid.hashCode() % NUMBER_OF_SEGMENTS);

		if (h < 0) {
			h = h + NUMBER_OF_SEGMENTS;
		}

		return h;
	}

	/**
	 * Locks one segment at a time, so adds to other segments can go on during the purge. The
	 * counts are summed across segments and never form a single consistent snapshot.
	 */
	public void purgeOldEntries(long currentTimeMillis) {
		int entriesCnt = 0;
		int purgedEntriesCnt = 0;

		for (Level2Store level2store : level1store) {
			synchronized (level2store) {
				entriesCnt += level2store.size();

				if (level2store.size() >= getLevel2storeMaxEntries() && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Limit of max " + getLevel2storeMaxEntries() + " entries per segment reached " +
							"(out or max " + controllerFlagsDTO.getEumSnapshotsCorrelationCacheMaxEntries() + " entries total). We are probably dropping some entries.");
				}

				Iterator<Map.Entry<String, EumSnapshotCorrelationCacheValue>> iter = level2store.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, EumSnapshotCorrelationCacheValue> entry = iter.next();

					/*
					 * each segment keeps insertion order, so searching stops at the
					 * first un-expired entry.
					 */
					if (currentTimeMillis - entry.getValue().currentTimeMillisAtCreation < MILLIS_TO_LIVE) {
						break;
					}

					// Removing through the iterator is required here. Calling level2store.remove
					// while iterating would throw ConcurrentModificationException.
					iter.remove();

					purgedEntriesCnt++;

					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, "Purged entry for cguid=" + entry.getKey() + " with value=" + entry.getValue());
					}

				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Purged " + purgedEntriesCnt + " out of " + entriesCnt + " entries");
		}
	}

	/**
	 * Only segments that are first in their chain and carry an "EUM Request GUID" property are
	 * cached. If the property occurs more than once, the last value wins, because the loop never
	 * breaks.
	 */
	public void addRequestSegmentData(RequestSegmentData data, long currentTimeMillis) {

		/*
		 * only add first RSD of each chain
		 */
		if (!data.isFirstInChain()) {

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Skipping. RSD was not first in chain");
			}

			return;
		}

		/*
		 * extract cguid
		 */
		String cguid = null;

		for (NameValuePair property : data.getTransactionProperties()) {
			if (property.getName().equals("EUM Request GUID")) {
				cguid = property.getValue();
			}
		}

		if (cguid == null) {

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Skipping. RSD does not have cguid");
			}

			return;
		}

		// The segment depends only on the cguid, so every update for one cguid goes through the
		// same map and lock.
		Level2Store level2store = level1store[getLevel1Index(cguid)];
		synchronized (level2store) {

			// The check is on size, not on the key, so a full segment also rejects updates to a
			// cguid it already holds.
			if (level2store.size() >= getLevel2storeMaxEntries()) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Cache size limit reached. Dropping entry at cguid=" + cguid + " with RSD=" + data);
				}
				return;
			}

			addToCache(level2store, data, currentTimeMillis, cguid);
		}
	}

    /**
     * Same rules as the other overload, for the message type. Properties are converted to
     * NameValuePair first, and the two overloads must stay in step.
     */
    public void addRequestSegmentData(com.appdynamics.dis.snapshots.messages.RequestSegmentData data, long currentTimeMillis) {

        /*
         * only add first RSD of each chain
         */
        if (!data.getFirstInChain()) {

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Skipping. RSD was not first in chain");
            }

            return;
        }

        /*
         * extract cguid
         */
        String cguid = null;

        for (NameValuePair property : PropertiesConverter.map(data.getTransactionProperties())) {
            if (property.getName().equals("EUM Request GUID")) {
                cguid = property.getValue();
            }
        }

        if (cguid == null) {

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Skipping. RSD does not have cguid");
            }

            return;
        }

        Level2Store level2store = level1store[getLevel1Index(cguid)];
        synchronized (level2store) {

            if (level2store.size() >= getLevel2storeMaxEntries()) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Cache size limit reached. Dropping entry at cguid=" + cguid + " with RSD=" + data);
                }
                return;
            }

            addToCache(level2store, data, currentTimeMillis, cguid);
        }
    }

	/**
	 * The caller must hold the lock of level2store. Merging keeps "full" over "partial" over null,
	 * and keeps a "true" error once one is seen. Ids are kept oldest first, and the timestamp is
	 * reset, so an entry lives 10 min from its last update. For example, old {cg=partial, ids=[7]}
	 * plus a full segment with id 9 gives {cg=full, ids=[7, 9]}.
	 */
	private void addToCache(Level2Store level2store, RequestSegmentData data, long currentTimeMillis, String cguid) {

		/*
		 * check if there is a snapshot in this RSD
		 */
		String currCG = null;

		// A CG flag is set only when snapshot data and deep-dive data are both present. A delayed
		// deep dive counts as "partial".
		if (data.getSnapshotData() != null && data.isHasDeepDiveData()) {
			currCG = data.isDelayedDeepDive() ? "partial" : "full";
		}

    	String currError = data.isErrorOccured() ? "true" : null;
		String currId = Long.toString(data.getId());

		/*
		 * - look for entries that need to be updated since there might be multiple BT segments in one ping
		 * - combine the information since there aren't really competing "priorities" among the different (non)-null values
		 * - if at least one BT had a full flag, we need to handle it as full (we could use "partial" if no full
		 *   COG is available, but that's an optimization for the tool-tip that can be done later)
		 */
		EumSnapshotCorrelationCacheValue oldValue = level2store.get(cguid);
		String newCG = currCG;
		String newError = currError;
    	// This must be a mutable list, because the old ids are inserted at its front below.
    	List<String> newIds = new LinkedList<>(Collections.singletonList(currId));

		if (oldValue != null) {

			if (oldValue.hasFullCG() || "full".equals(currCG)) {
				newCG = "full";
			} else if (oldValue.hasPartialCG() || "partial".equals(currCG)) {
				newCG = "partial";
			} else {
				newCG = null;
			}
			if (oldValue.hasServerError() || "true".equals(currError)) {
				newError = "true";
			} else {
				newError = null;
			}
    		// Prepending keeps earlier ids ahead of the current one.
    		newIds.addAll(0, oldValue.serverSnapshotIds);
		}

		EumSnapshotCorrelationCacheValue newValue = new EumSnapshotCorrelationCacheValue(newCG, newError, newIds, currentTimeMillis);
		level2store.put(cguid, newValue);

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Added entry at cguid=" + cguid + " with newValue=" + newValue + " replacing oldValue=" + oldValue);
		}
	}

    /**
     * Mirrors the other addToCache for the message type, so any change to the merge rules must go
     * in both.
     */
    private void addToCache(Level2Store level2store, com.appdynamics.dis.snapshots.messages.RequestSegmentData data, long currentTimeMillis, String cguid) {

        /*
         * check if there is a snapshot in this RSD
         */
        String currCG = null;

        if (data.hasSnapshotData() && data.getHasDeepDiveData()) {
            currCG = data.getDelayedDeepDive() ? "partial" : "full";
        }

        String currError = data.getErrorOccured() ? "true" : null;
        String currId = Long.toString(data.getId());

        /*
         * - look for entries that need to be updated since there might be multiple BT segments in one ping
         * - combine the information since there aren't really competing "priorities" among the different (non)-null values
         * - if at least one BT had a full flag, we need to handle it as full (we could use "partial" if no full
         *   COG is available, but that's an optimization for the tool-tip that can be done later)
         */
        EumSnapshotCorrelationCacheValue oldValue = level2store.get(cguid);
        String newCG = currCG;
        String newError = currError;
        List<String> newIds = new LinkedList<>(Collections.singletonList(currId));

        if (oldValue != null) {

            if (oldValue.hasFullCG() || "full".equals(currCG)) {
                newCG = "full";
            } else if (oldValue.hasPartialCG() || "partial".equals(currCG)) {
                newCG = "partial";
            } else {
                newCG = null;
            }
            if (oldValue.hasServerError() || "true".equals(currError)) {
                newError = "true";
            } else {
                newError = null;
            }
            newIds.addAll(0, oldValue.serverSnapshotIds);
        }

        EumSnapshotCorrelationCacheValue newValue = new EumSnapshotCorrelationCacheValue(newCG, newError, newIds, currentTimeMillis);
        level2store.put(cguid, newValue);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Added entry at cguid=" + cguid + " with newValue=" + newValue + " replacing oldValue=" + oldValue);
        }
    }


    /**
	 * Returns the maximum number of entries allowed in each segment: the configured total maximum divided
	 * evenly among the {@value #NUMBER_OF_SEGMENTS} segments.
	 */
	private int getLevel2storeMaxEntries() {
		// Integer division drops the remainder. For example, 1000 / 32 = 31, so at most 992
		// entries fit in total.
		return controllerFlagsDTO.getEumSnapshotsCorrelationCacheMaxEntries() / NUMBER_OF_SEGMENTS;
	}

	public EumSnapshotCorrelationCacheValue getValueForKey(String cguid) {

		Level2Store level2store = level1store[getLevel1Index(cguid)];
		EumSnapshotCorrelationCacheValue value = null;
		synchronized (level2store) {
			// LinkedHashMap is not thread-safe, so even a read takes the segment lock. The result
			// is null when the cguid was never added or has been purged.
			value = level2store.get(cguid);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Lookup at cguid=" + cguid + " found value=" + value);
		}

		return value;
	}
}

package com.fenvetra.ee.controller.beans.agent.request;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.apache.commons.collections.CollectionUtils;

public class RequestSegmentDataUtil {

	private static final SnapshotExitCall[] noExitCall = new SnapshotExitCall[0];

	/**
	 * Removes each initial stall that has a matching non-initial RSD (same GUID and call chain)
	 * and moves its stall dump onto the matching stall RSDs.
	 */
	public static RequestSegmentData[] mergeInitialStallRSDs(RequestSegmentData rsdData[]) {

		ArrayList<RequestSegmentData> rsds = new ArrayList<RequestSegmentData>();
		CollectionUtils.addAll(rsds, rsdData);

		HashMap<String, RequestSegmentData> initialStallsToRemove = getMapOfInitialStalledRSDs(rsds);
		
		ArrayList<Integer> rsdIndexesToSplice = new ArrayList<Integer>();

		// Remove all initial stall rsds from the snapshot and place them in the final stalls if any
		for (int i = 0 ; i < rsds.size() ; i++) {
			RequestSegmentData rsd = rsds.get(i);
			
			if (rsd == null) {
				continue;
			}
			
			String key = getKeyForRSD(rsd);

			// If this is not the initial stall and it is a stall and we have a stored initial stall
			if (!isInitialStall(rsd) && isStall(rsd)) {
				// The final stall takes over the stall dump of the initial stall with the same
				// GUID and call chain. The initial stall is then dropped below.
				if (initialStallsToRemove.get(key) != null) {
					RequestSegmentData initialStall = initialStallsToRemove.get(key);
					rsd.setStallDump(initialStall.getStallDump());
				}
			} else if (isInitialStall(rsd)) {
				// If this is an initial stall and we have a final stall then
				if (initialStallsToRemove.get(key) != null) {
					// Add this index as one that we want to splice
					rsdIndexesToSplice.add(i);
				}
			}
		}

		// Go through the list of indexes and remove them from the list, last index first so earlier indexes stay valid
		for (int index = rsdIndexesToSplice.size() - 1 ; index >= 0 ; index--) {
			int indexToRemove = rsdIndexesToSplice.get(index);
			// indexToRemove is an int, so List.remove(int) removes by position rather than by
			// matching an Integer element.
			rsds.remove(indexToRemove);
		}
		
		// Null entries are kept in place, and the input array is not modified.
		return rsds.toArray(new RequestSegmentData[0]);
	}
	
	/**
	 * This method merges the Async Start and Async End Exits.
	 * The time taken by each Async End call is copied to the matching Async Start call.
	 * 
	 * The value of the preserveAsyncEnd parameter controls whether the Async End call is kept. "false" removes the Async End call
	 * from the segment's exit calls and call graph; "true" keeps the Async End call intact.
	 * 
	 * @param RSDDataList
	 * @param preserveAsyncEnd
	 */
	public static void mergeAsyncExitsInRSDs(List<RequestSegmentData> RSDDataList, boolean preserveAsyncEnd) {

		if (RSDDataList == null) { return; }

		Map<String, RsdSecIndexHolder> seqCounterToEndSECMap = new HashMap<String, RsdSecIndexHolder>();
		Map<String, RsdSecIndexHolder> seqCounterToStartSECMap = new HashMap<String, RsdSecIndexHolder>();

		createMappingsForRSDStartAndEndIndices(RSDDataList, seqCounterToStartSECMap, seqCounterToEndSECMap);
		processStartAndEndRSD(seqCounterToStartSECMap, seqCounterToEndSECMap, RSDDataList, preserveAsyncEnd);

	}

	@AllArgsConstructor
	@Getter
	@EqualsAndHashCode
	@ToString
	private static final class RsdSecIndexHolder {
		/**
		 * Lombok makes the constructor throw NullPointerException when either index is null.
		 */
		@NonNull
		private final Integer rsdIndex;
		@NonNull
		private final Integer secIndex;
	}

	/**
	 * This method scans through the RSD List and creates the mapping of Async End and Start calls.
	 * 
	 * @param RSDDataList
	 * @param seqCounterToStartSECMap
	 * @param seqCounterToEndSECMap
	 */
	private static void createMappingsForRSDStartAndEndIndices(List<RequestSegmentData> RSDDataList, Map<String, RsdSecIndexHolder> seqCounterToStartSECMap,
			Map<String, RsdSecIndexHolder> seqCounterToEndSECMap) {

		// Now get the async start and async end segments into map
		// since in certain cases async start and end are in separate RSDs
		Integer rsdIndex = 0;
		for (RequestSegmentData rsd : RSDDataList) {
			SnapshotExitCall[] snapshotExitCalls = rsd.getSnapshotExitCalls();

			if (!ArrayUtils.isEmpty(snapshotExitCalls)) {

				Integer secIndex = 0;
				for (SnapshotExitCall snapshotExitCall : snapshotExitCalls) {

					NameValuePair[] properties = snapshotExitCall.getProperties();
					String exitNamePropertyValue = getExitNamePropertyValue(properties);

					if ("AsyncEnd".equals(exitNamePropertyValue)) {
						// A later exit call with the same sequence counter overwrites an earlier
						// one in either map.
						seqCounterToEndSECMap.put(snapshotExitCall.getSnapshotSequenceCounter(), new RsdSecIndexHolder(rsdIndex, secIndex));
					} else if ("AsyncStart".equals(exitNamePropertyValue)) {
						seqCounterToStartSECMap.put(snapshotExitCall.getSnapshotSequenceCounter(), new RsdSecIndexHolder(rsdIndex, secIndex));
					}

					secIndex++;
				}
			}
			rsdIndex++;
		}
	}

	private static String getExitNamePropertyValue(NameValuePair[] properties) {
		return getPropertyValue(properties, "ExitName");
	}

	/**
	 * Returns the value of the first pair with this name. Returns null for a null or empty array,
	 * or when no pair has the name.
	 */
	private static String getPropertyValue(NameValuePair[] properties, String propertyKey) {
		String propertyValue = null;

		if (ArrayUtils.isEmpty(properties)) { return propertyValue; }

		for (NameValuePair nameValuePair : properties) {
			if (Objects.equals(nameValuePair.getName(), propertyKey)) {
				propertyValue = nameValuePair.getValue();
				return propertyValue;
			}
		}

		return propertyValue;
	}

	/**
	 * This method processes Async start and Async end calls. The time taken is copied from the end call to the start call, and
	 * the end exit call is removed unless preserveAsyncEnd is set.
	 * 
	 * @param seqCounterToStartSECMap
	 * @param seqCounterToEndSECMap
	 * @param RSDDataList
	 * @param preserveAsyncEnd
	 */
	private static void processStartAndEndRSD(Map<String, RsdSecIndexHolder> seqCounterToStartSECMap, Map<String, RsdSecIndexHolder> seqCounterToEndSECMap,
			List<RequestSegmentData> RSDDataList, boolean preserveAsyncEnd) {

		int rsdSize = RSDDataList.size();
		Set<String> endSECSeqCounterList = seqCounterToEndSECMap.keySet();
		List<Integer> endRsdIndexesToUpdate = new ArrayList<Integer>();

		for (String endSECSeqCounter : endSECSeqCounterList) {
			RsdSecIndexHolder endrsdSecIndexHolder = seqCounterToEndSECMap.get(endSECSeqCounter);
			RequestSegmentData endRSD = RSDDataList.get(endrsdSecIndexHolder.rsdIndex);
			SnapshotExitCall[] endSnapshotExitCalls = endRSD.getSnapshotExitCalls();
			SnapshotExitCall endSEC = endSnapshotExitCalls[endrsdSecIndexHolder.secIndex];

			// A null end call still gets the AsyncEnd removal, but no time is copied.
			if (endSEC == null) {
				if (!preserveAsyncEnd) {
					endRsdIndexesToUpdate.add(endrsdSecIndexHolder.rsdIndex);
				}
				continue;
			}

			// Start and end calls of one async operation share the snapshot sequence counter, so
			// the end call's counter is the key into the start map.
			RsdSecIndexHolder rsdSecIndexHolder = seqCounterToStartSECMap.get(endSEC.getSnapshotSequenceCounter());

			if (rsdSecIndexHolder != null && rsdSize > rsdSecIndexHolder.rsdIndex) {
				RequestSegmentData startRSD = RSDDataList.get(rsdSecIndexHolder.rsdIndex);
				SnapshotExitCall[] startSnapshotExitCalls = startRSD.getSnapshotExitCalls();

				if (ArrayUtils.isIndexInBounds(startSnapshotExitCalls, rsdSecIndexHolder.secIndex)) {
					SnapshotExitCall startSEC = startSnapshotExitCalls[rsdSecIndexHolder.secIndex];

					if (startSEC != null) {
						// Both the millisecond and nanosecond durations are copied, so the start
						// call reports the end call's timing in both units.
						startSEC.setTimeTakenInMillis(endSEC.getTimeTakenInMillis());
						startSEC.setTimeTakenInNanos(endSEC.getTimeTakenInNanos());
					}
				}
			}

			if (!preserveAsyncEnd) {
				endRsdIndexesToUpdate.add(endrsdSecIndexHolder.rsdIndex);
			}
		}

		for (Integer endRsdIndex : endRsdIndexesToUpdate) {
			removeExitCallFromRSD(RSDDataList.get(endRsdIndex));
		}

	}

	/**
	 * This method removes the Async End exit call from the RSD. Updates the RSD snapshot Exit Calls and CallGraph.
	 * 
	 * @param endRSD
	 */
	private static void removeExitCallFromRSD(RequestSegmentData endRSD) {
		endRSD.setSnapshotExitCalls(getUpdatedSECList(endRSD.getSnapshotExitCalls()));

		TransactionSnapshotData snapshotData = endRSD.getSnapshotData();
		if (snapshotData != null) {
			CallGraph cg = snapshotData.getCallGraph();
			if (cg != null) {
				processExitCallFromCallGraph(cg.getRoot());
			}
		}
	}

	private static SnapshotExitCall[] getUpdatedSECList(SnapshotExitCall[] snapshotExitCalls) {

		// A null array becomes the shared empty array. Otherwise every AsyncEnd entry is dropped
		// and the remaining entries keep their order.
		if (snapshotExitCalls == null) { return noExitCall; }

		List<SnapshotExitCall> endSECs = new ArrayList<SnapshotExitCall>(snapshotExitCalls.length);

		for (SnapshotExitCall exitCall : snapshotExitCalls) {
			NameValuePair pair = NameValuePair.getByName(exitCall.getProperties(), "ExitName");

			if (pair == null || !"AsyncEnd".equals(pair.getValue())) {
				endSECs.add(exitCall);
			}
		}

		return endSECs.toArray(noExitCall);
	}

	/**
	 * This method walks the call graph depth first and removes the Async End exit calls from the first node that has any.
	 * 
	 * @param root
	 */
	private static void processExitCallFromCallGraph(CallElement root) {
		if (root == null) { return; }

		Deque<CallElement> list = new ArrayDeque<CallElement>();
		list.addFirst(root);

		while (!list.isEmpty()) {
			CallElement element = list.pollFirst();

			// Stops at the first node that had an AsyncEnd, so each call removes at most one
			// node's AsyncEnd from the graph.
			if (removedExitCallFromCallElement(element)) {
				return;
			} else {
				CallElement[] callElements = element.getChildren();
				// Children are pushed last to first, so the first child is popped next. The walk
				// is a pre-order, depth-first traversal.
				for (int n = callElements.length; n > 0; n--) {
					list.addFirst(callElements[n - 1]);
				}
			}
		}

	}

	private static boolean removedExitCallFromCallElement(CallElement element) {
		// A node without exit calls never counts as a removal, so the walk continues into its
		// children.
		if (element == null || element.getExitCalls() == null) { return false; }

		for (SnapshotExitCall exitCall : element.getExitCalls()) {
			NameValuePair pair = NameValuePair.getByName(exitCall.getProperties(), "ExitName");

			if (pair != null && "AsyncEnd".equals(pair.getValue())) {
				element.setExitCalls(getUpdatedSECList(element.getExitCalls()));
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps the key of each initial stall to that RSD, keeping only keys also held by a non-initial
	 * RSD.
	 */
	public static HashMap<String, RequestSegmentData> getMapOfInitialStalledRSDs(ArrayList<RequestSegmentData> rsds) {
		HashMap<String, RequestSegmentData> initialStallRSDs = new HashMap<String, RequestSegmentData>();
		HashSet<String> finalStallRSDs = new HashSet<String>();
		
		for (RequestSegmentData rsd : rsds) {
			
			if (rsd == null) {
				continue;
			}

			// If it's an initial stall, store it in a hashmap
			if (isInitialStall(rsd)) {				
				// Initial stalls missing a call chain or GUID are never stored, so they are never
				// spliced out and keep their stall dump.
				if( rsd.getCallChain() != null && rsd.getRequestGUID() != null){
					initialStallRSDs.put(getKeyForRSD(rsd), rsd);
				}
			} else {
				finalStallRSDs.add(getKeyForRSD(rsd));
			}
		}
		
		// Keeps only initial stalls that have a non-initial RSD with the same key. That RSD can be
		// a stall or not.
		Iterator<String> it = initialStallRSDs.keySet().iterator();
		while( it.hasNext()){
			String key = it.next();
			if( !finalStallRSDs.contains(key)){
				it.remove();
			}
		}
		
		return initialStallRSDs;
	}
	
	public static Boolean isInitialStall(RequestSegmentData rsd){
		// An initial stall is a stall whose time taken is negative.
		return isStall(rsd) && rsd.getTimeTakenInMilliSecs() < 0;
	}
	
	public static Boolean isStall(RequestSegmentData rsd){
		// Throws NullPointerException when the user experience is null.
		return rsd.getUserExperience().equals(RequestUserExperience.STALL.name());
	}
	
	private static String getKeyForRSD(RequestSegmentData rsd) {
		// Missing parts are replaced by placeholders, so RSDs lacking the same field can still
		// share a key.
		String guid = rsd.getRequestGUID() != null ? rsd.getRequestGUID() : "NO_GUID";
		String callchain = rsd.getCallChain() != null ? rsd.getCallChain() : "NO_CALLCHAIN";
		return guid + "|" + callchain;
	}
}

/*
 * Fetches top backend-call summary statistics from the controller for one application. It can
 * target a single unresolved backend, matched by exit-point type and identifying properties, or
 * all calls leaving one tier or one node. The time window is either the last N minutes or an
 * explicit start/end range. Each query builds a TopSummaryStatsFilter with the time range and
 * application id, resolves ids through the application and component managers, asks
 * ITopSummaryStatsReader for items under a given entity type and drops null items. All three
 * collaborators are built once from the same controller client and shared by every call; query
 * failures are logged and returned as null, except the raw pass-through, which throws
 * ServerException.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Controller commander</b> wrapper around {@link ITopSummaryStatsReader}
 * 
 */
public class TopSummaryStatsReader extends ControllerManager {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(TopSummaryStatsReader.class);

	private final ApplicationManager appManager;
	private final ApplicationComponentManager appCompManager;
	private final ITopSummaryStatsReader topStatsReader;

	/**
	 * Convenience constructor to allow the use of the default controller
	 * client.
	 * 
	 * 
	 */
	public TopSummaryStatsReader() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	/**
	 * Create TopSummaryStatsReader using the specified controller client.
	 * 
	 * @param controllerClient
	 *            A specific {@link ControllerClient} instance to use.
	 */
	public TopSummaryStatsReader(ControllerClient controllerClient) {
		super(controllerClient);
		this.appManager = new ApplicationManager(controllerClient);
		this.appCompManager = new ApplicationComponentManager(controllerClient);
		// Resolved once through the inherited ControllerManager and reused by every query in this
		// class.
		topStatsReader = this.getTopStatsReader();
	}

	/**
	 * Returns stats for calls into the first backend matched by getMatchedBackend, queried at
	 * APPLICATION level; type is used only for matching and is not put on the filter. Null comes
	 * back for null properties, no backends, no match or any thrown error; otherwise the array is
	 * non-null but may be empty.
	 */
	public final TopSummaryStatsItem[] getTopBackendCalls(String appName,
			TransactionExitPointType type,
			LinkedHashMap<String, String> identifyingProperties, int durationMin) {
		TopSummaryStatsItem[] result = null;
		// Only null is rejected; an empty map can still match a backend whose property array has
		// length zero, since the size check compares 0 with 0.
		if (identifyingProperties == null) {
			LOGGER.warn("Identifying properties must be provided, identifyingProperties="
					+ identifyingProperties);
			return null;
		}
		try {
			TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(durationMin);
			UnresolvedBackendCallInfo[] backendCallInfos = appCompManager
					.getAllUnresolvedBackendCallInfos(appName);
			// An empty array passes this check and reaches getMatchedBackend, which then returns
			// null and triggers the warning below.
			if (backendCallInfos == null) {
				LOGGER.warn("No backends found for application: " + appName);
				return null;
			}

			// The guard skips building the comma-separated backend string when debug logging is
			// off.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Application "
						+ appName
						+ " has the following associated backends "
						+ StringOperations
								.convertToCommaSeparateString(backendCallInfos));
			}
			UnresolvedBackendCallInfo targetBackendCallInfo = getMatchedBackend(
					type, identifyingProperties, backendCallInfos);

			if (targetBackendCallInfo == null) {
				LOGGER.warn("Failed to find backend with the following properties: "
						+ identifyingProperties
						+ ". Enable debug logs for more information");
				return null;
			}
			long backendId = targetBackendCallInfo.getId();
			TransactionFlowItemIdentifier flowIdentifier = new TransactionFlowItemIdentifier();
			// The filter targets calls going to this backend, identified by the id of the matched
			// entry.
			flowIdentifier.setUnresolvedBackendCallId(backendId);

			TopSummaryStatsFilter statsFilter = new TopSummaryStatsFilter();
			statsFilter.setTimeRangeSpecifier(timeRangeSpecifier);
			statsFilter.setApplicationIds(new long[] { appManager
					.getApplicationId(appName) });
			statsFilter.setToIdentifier(flowIdentifier);

			TopSummaryStatsItem[] statsItemArray = topStatsReader
					.getTopSummaryStatsItem(statsFilter, EntityType.APPLICATION);
			List<TopSummaryStatsItem> statsItemList = new ArrayList<TopSummaryStatsItem>();
			// If the reader returns a null array, the for-each throws NullPointerException, which
			// the catch below turns into a logged null result.
			for (TopSummaryStatsItem statsItem : statsItemArray) {
				if (statsItem != null) {
					statsItemList.add(statsItem);
				}
			}

			return statsItemList.toArray(new TopSummaryStatsItem[statsItemList
					.size()]);
		} catch (Throwable t) {
			LOGGER.error("Failed to fetch top SQL calls", t);
		}
		// result is never reassigned, so this line is reached only after the catch and always
		// returns null.
		return result;
	}

	/**
	 * Trailing-window overload: covers the durationMin minutes ending now.
	 */
	public final TopSummaryStatsItem[] getTopBackendCallsFromTier(
			String appName, TransactionExitPointType type, int durationMin,
			String tierName) {
		if (tierName == null) {
			LOGGER.warn("tier name is null");
			return null;
		}
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(durationMin);
		return getTopBackendCallsFromTierForTimeRange(appName, tierName, type,
				timeRangeSpecifier);
	}

	/**
	 * Explicit-range overload: startTime and endTime are epoch milliseconds, passed through
	 * without any order check.
	 */
	public final TopSummaryStatsItem[] getTopBackendCallsFromTier(
			String appName, TransactionExitPointType type, long startTime,
			long endTime, String tierName) {
		if (tierName == null) {
			LOGGER.warn("tier name is null");
			return null;
		}
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(
				startTime, endTime);
		return getTopBackendCallsFromTierForTimeRange(appName, tierName, type,
				timeRangeSpecifier);
	}

	/**
	 * Scopes the filter to the single tier's component id and, when type is given, to that exit
	 * type, then queries at APPLICATION_COMPONENT level. Errors are logged and give null.
	 */
	private final TopSummaryStatsItem[] getTopBackendCallsFromTierForTimeRange(
			String appName, String tierName, TransactionExitPointType type,
			TimeRangeSpecifier timeRangeSpecifier) {
		TopSummaryStatsItem[] result = null;
		try {

			TopSummaryStatsFilter statsFilter = new TopSummaryStatsFilter();
			statsFilter.setTimeRangeSpecifier(timeRangeSpecifier);
			statsFilter.setApplicationIds(new long[] { appManager
					.getApplicationId(appName) });

			if (tierName != null) {
				statsFilter.setApplicationComponentIds(new long[] { appCompManager
						.getApplicationComponentByTierName(appName, tierName)
						.getId() });
			}

			if (type != null) {
				// The enum constant's name() string is what the filter receives; a null type
				// leaves the type filter unset.
				statsFilter.setType(type.name());
			}
			TopSummaryStatsItem[] statsItemArray = topStatsReader
					.getTopSummaryStatsItem(statsFilter,
							EntityType.APPLICATION_COMPONENT);
			List<TopSummaryStatsItem> statsItemList = new ArrayList<TopSummaryStatsItem>();
			for (TopSummaryStatsItem statsItem : statsItemArray) {
				if (statsItem != null) {
					statsItemList.add(statsItem);
				}
			}

			return statsItemList.toArray(new TopSummaryStatsItem[statsItemList
					.size()]);
		} catch (Throwable t) {
			LOGGER.error("Failed to fetch top SQL calls for tier", t);
		}
		return result;
	}

	public final TopSummaryStatsItem[] getTopBackendCallsFromNode(
			String appName, TransactionExitPointType type, int durationMin,
			String nodeName) {

		if (nodeName == null) {
			LOGGER.warn("node name is null");
			return null;
		}
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(durationMin);
		return getTopBackendCallsFromNodeForTimeRange(appName, nodeName, type,
				timeRangeSpecifier);
	}

	public final TopSummaryStatsItem[] getTopBackendCallsFromNode(
			String appName, TransactionExitPointType type, long startTime,
			long endTime, String nodeName) {
		if (nodeName == null) {
			LOGGER.warn("node name is null");
			return null;
		}
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(
				startTime, endTime);
		return getTopBackendCallsFromNodeForTimeRange(appName, nodeName, type,
				timeRangeSpecifier);
	}

	/**
	 * Node counterpart of the tier query: it filters on the node's id and queries at
	 * APPLICATION_COMPONENT_NODE level, with the same null-on-error handling.
	 */
	private final TopSummaryStatsItem[] getTopBackendCallsFromNodeForTimeRange(
			String appName, String nodeName, TransactionExitPointType type,
			TimeRangeSpecifier timeRangeSpecifier) {
		TopSummaryStatsItem[] result = null;

		try {

			TopSummaryStatsFilter statsFilter = new TopSummaryStatsFilter();
			statsFilter.setTimeRangeSpecifier(timeRangeSpecifier);
			statsFilter.setApplicationIds(new long[] { appManager
					.getApplicationId(appName) });

			if (nodeName != null) {
				statsFilter.setApplicationComponentNodeIds(new long[] { appCompManager
						.getApplicationComponentByNodeName(appName, nodeName)
						.getId() });
			}

			if (type != null) {
				statsFilter.setType(type.name());
			}
			TopSummaryStatsItem[] statsItemArray = topStatsReader
					.getTopSummaryStatsItem(statsFilter,
							EntityType.APPLICATION_COMPONENT_NODE);
			List<TopSummaryStatsItem> statsItemList = new ArrayList<TopSummaryStatsItem>();
			for (TopSummaryStatsItem statsItem : statsItemArray) {
				if (statsItem != null) {
					statsItemList.add(statsItem);
				}
			}

			return statsItemList.toArray(new TopSummaryStatsItem[statsItemList
					.size()]);
		} catch (Throwable t) {
			LOGGER.error("Failed to fetch top SQL calls For Node", t);
		}
		return result;
	}

	/**
	 * Raw pass-through with no null stripping and no catch, so ServerException reaches the caller.
	 */
	public TopSummaryStatsItem[] getTopSummaryStatsItem(
			TopSummaryStatsFilter filter, EntityType entityType)
			throws ServerException {
		return topStatsReader.getTopSummaryStatsItem(filter, entityType);
	}

	/**
	 * Scans the backends in array order and returns the first whose exit type equals type, whose
	 * property count equals the map size and whose properties do not conflict with the map.
	 * Example: the map {host=db1, port=3306} matches a backend with host=db1 and port=3306,
	 * rejects one with host=db2, and rejects one with three properties at the size check.
	 */
	private UnresolvedBackendCallInfo getMatchedBackend(
			TransactionExitPointType type,
			Map<String, String> identifyingProperties,
			UnresolvedBackendCallInfo[] backendCallInfos) {
		UnresolvedBackendCallInfo match = null;
		for (UnresolvedBackendCallInfo callInfo : backendCallInfos) {
			NodeResolutionInfo resolutionInfo = callInfo.getResolutionInfo();

			// Enum identity comparison; a null type matches only backends whose exit type is also
			// null.
			if (resolutionInfo.getExitPointType() == type) {
				NameValuePair[] properties = resolutionInfo.getProperties();

				if (properties != null
						&& properties.length == identifyingProperties.size()) {
					// a property missing from identifyingProperties does not rule out a match
					boolean allMatch = true;
					for (NameValuePair property : properties) {
						String propertyName = property.getName();
						String propertyValue = property.getValue();

						String value = identifyingProperties
								.get(propertyName);
						// A conflict needs a non-null expected value that differs; a null
						// propertyValue against a non-null expected value counts as a conflict.
						if (value != null && !value.equals(propertyValue)) {
							allMatch = false;
							break;
						}
					}

					if (allMatch) {
						match = callInfo;
						// The break keeps the earliest match when several backends qualify.
						break;
					}
				}

			}
		}
		return match;
	}

	/**
	 * Builds the window [now - durationMin minutes, now]; for example, 15 gives 15 * 60 = 900,
	 * then 900 * 1000 = 900000 ms. A negative duration puts the start after the end.
	 */
	private TimeRangeSpecifier getTimeRangeSpecifier(int durationMin) {
		long now = System.currentTimeMillis();
		// durationMin * 60 is evaluated in int before the multiply by the long 1000L, so it stays
		// exact only up to Integer.MAX_VALUE / 60 minutes.
		long durationMs = durationMin * 60 * 1000l;
		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		TimeRange timeRange = new TimeRange();
		timeRange.setStartTime(new Date(now - durationMs));
		timeRange.setEndTime(new Date(now));
		timeRangeSpecifier.setTimeRange(timeRange);
		return timeRangeSpecifier;
	}

	private TimeRangeSpecifier getTimeRangeSpecifier(long startTime, long endTime) {
		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		TimeRange timeRange = new TimeRange();
		timeRange.setStartTime(new Date(startTime));
		timeRange.setEndTime(new Date(endTime));
		timeRangeSpecifier.setTimeRange(timeRange);
		return timeRangeSpecifier;
	}

}

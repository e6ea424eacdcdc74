/*
 * Wraps a controller's business transaction service so callers can work with application,
 * transaction, tier and node names instead of numeric ids. Most public methods first turn an
 * application name into an id through the application helper, then look transactions up by name,
 * then pass the collected ids, a time range or a configuration object to the service and return
 * its result. Where a name lookup can match several entities, a method acts on every match,
 * returns the first match or keeps the last, depending on the method. Time ranges are built either
 * as a window ending now or from explicit start and end times. The service handles and helper
 * managers are set once in the constructor and shared by every call.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.appdynamics.controllercommander.util.exception.BusinessTransactionNotFoundException;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Instances keep only final references set at construction; each method builds its request objects
 * afresh and makes its own calls, so no call depends on an earlier one having run.
 */
public class BusinessTransactionManager extends ControllerManager {

    /**
     * Service that receives every business transaction read and write made by this class.
     */
    private final IBusinessTransactionManager businessTransactionManager;
    /**
     * Used only by the two flow-map methods, to find the application's default baseline.
     */
    private final IMetricBaselineManager metricBaselineManager;
    /**
     * Resolves application names to ids, Application objects, configurations and snapshot
     * policies.
     */
    private final ApplicationManager applicationManager;
    /**
     * Resolves tier and node names for the per-tier and per-node statistics methods.
     */
    private final ApplicationComponentManager componentManager;
    /**
     * Evaluation window, in minutes, that makeThreshold uses when the caller passes no
     * evalMinutes.
     */
    private static final int SLOW_STALL_THRESHOLD_EVAL_MINUTES = 120;

    /**
     * Uses the client's default instance, so code that needs another controller must use the other
     * constructor.
     */
    public BusinessTransactionManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * The two service handles come from inherited getters, and both helper managers are built on
     * the same client, so every name lookup and every service call made here goes to the same
     * controller.
     */
    public BusinessTransactionManager(ControllerClient controllerClient) {
        super(controllerClient);
        businessTransactionManager = getBTManager();
        metricBaselineManager = getMetricBaselineManager();
        applicationManager = new ApplicationManager(controllerClient);
        componentManager = new ApplicationComponentManager(controllerClient);
    }


    /**
     * Summaries cover every application over the durationMin minutes before now; for example 60
     * asks for the hour ending at the call. The ALL view is requested.
     */
    public ApplicationPerformanceSummary[] getAllAppPerformanceSummaries(int durationMin)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setDurationInMinutes(durationMin);
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        return businessTransactionManager.getAllApplicationsPerformanceSummaries(timeRangeSpecifier,
                ApplicationPerformanceSummaryView.ALL);
    }

    /**
     * Returns the service's name lookup as is, after resolving the application name to an id;
     * unlike getBusinessTransactionByName, no exact-name filtering is done here.
     */
    public BusinessTransaction[] getBusinessTransactionsByName(final String applicationName, final String transactionName) throws ServerException {
        return businessTransactionManager.getBusinessTransactionsByName(
                applicationManager.getApplicationId(applicationName), transactionName);
    }

    /**
     * Same lookup for callers that already hold the application id.
     */
    public BusinessTransaction[] getBusinessTransactionsByName(final long appId, final String transactionName) throws ServerException {
        return businessTransactionManager.getBusinessTransactionsByName(appId, transactionName);
    }

    /**
     * Filters the name lookup with an exact, case-sensitive equals and returns the first entry
     * that matches, or null when none does, so callers must check for null.
     */
    public BusinessTransaction getBusinessTransactionByName(final String applicationName, final String transactionName) throws ServerException {
        BusinessTransaction[] transactions = getBusinessTransactionsByName(applicationName, transactionName);
        for(BusinessTransaction businessTransactionObject : transactions) {
            if (businessTransactionObject.getName().equals(transactionName)) {
                return businessTransactionObject;
            }
        }
        return null;
    }

    /**
     * Among the transactions returned for btName, picks the first whose tier name equals tierName,
     * which lets a caller choose between same-named transactions on different tiers; returns null
     * when no tier matches.
     */
    public BusinessTransaction getBusinessTransactionByComponentName(final String applicationName,
                                                                             final String btName,
                                                                             final String tierName) throws ServerException {
        BusinessTransaction[] btsByName = businessTransactionManager.getBusinessTransactionsByName(
                applicationManager.getApplicationId(applicationName), btName
        );
        for (BusinessTransaction bt : btsByName) {
            if (bt.getApplicationComponentName().equals(tierName)) {
                return bt;
            }
        }
        return null;
    }

    /**
     * Returns a boxed Long so that a missing transaction comes back as null; callers that assign
     * the result to a primitive long must rule out that case first.
     */
    public Long getBusinessTransactionIdByName(final String applicationName, final String transactionName) throws ServerException {
        BusinessTransaction bt = getBusinessTransactionByName(applicationName, transactionName);
        if (bt != null) {
            return bt.getId();
        }
        return null;
    }

    /**
     * Every entity the name lookup returns is deleted, each id going through the group-delete
     * call.
     */
    public void deleteBusinessTransaction(final String applicationName, final String btName) throws ServerException {
      // the default transaction is never deleted
      if (btName.equals("_APPDYNAMICS_DEFAULT_TX_")) return;
      // The Application object is fetched only for its id.
      final Application app = applicationManager.getApplicationByName(applicationName);

      final BusinessTransaction[] transactions = businessTransactionManager.getBusinessTransactionsByName(app.getId(), btName);
      for(BusinessTransaction transaction : transactions) {
        businessTransactionManager.deleteBusinessTransactionGroup(transaction.getId());
      }
    }

  /**
   * Excludes every transaction the name lookup returns, one service call per id.
   */
  public void excludeBusinessTransaction(final String applicationName, final String btName) throws ServerException {
      final Application app = applicationManager.getApplicationByName(applicationName);

      final BusinessTransaction[] transactions = businessTransactionManager.getBusinessTransactionsByName(app.getId(), btName);
      for(BusinessTransaction transaction : transactions) {
          businessTransactionManager.excludeBusinessTransactions(transaction.getId());
      }
  }

  /**
   * Reverses excludeBusinessTransaction for every match, resolving the application straight to an
   * id rather than to an Application object.
   */
  public void unExcludeBusinessTransaction(final String applicationName, final String btName) throws ServerException {
      final long appId = applicationManager.getApplicationId(applicationName);

      final BusinessTransaction[] transactions = businessTransactionManager.getBusinessTransactionsByName(appId, btName);
      for(BusinessTransaction transaction : transactions) {
          businessTransactionManager.unExcludeBusinessTransactions(transaction.getId());
      }
  }


    /**
     * Returns every business transaction object of the application;
     * getBusinessTransactionsThatContains filters this list locally.
     */
    public ABusinessTransactionObject[] getAllBusinessTransactionsByApplicationName(final String applicationName) throws ServerException {
        return businessTransactionManager.getBusinessTransactionObjects(applicationManager.getApplicationId(applicationName));
    }

    /**
     * Case-sensitive substring search on names: "check" matches "checkout" but not "Checkout", and
     * an empty subBTName matches every name. The result is an empty list, not null, when nothing
     * matches.
     */
    public List<String> getBusinessTransactionsThatContains(final String applicationName, final String subBTName) throws ServerException {

        final List<String> foundBts = new ArrayList<String>();

        final ABusinessTransactionObject[] bts = getAllBusinessTransactionsByApplicationName(applicationName);

        for(ABusinessTransactionObject bt : bts) {
            if (bt.getName().contains(subBTName)) {
                foundBts.add(bt.getName());
            }
        }

        return foundBts;
    }


    /**
     * Builds a new group holding every transaction whose name matches any of btNames, asks the
     * service to create it, and returns the service's result. A name with no match adds nothing,
     * so the group may have fewer members than names, or none at all.
     */
    public BusinessTransactionGroup createBusinessTransactionGroup(final String applicationName,
                                                                   final String name,
                                                                   final String... btNames) throws Exception {
        final long appId = applicationManager.getApplicationId(applicationName);

        final BusinessTransactionGroup newGroup = new BusinessTransactionGroup();
        newGroup.setApplicationId(appId);
        newGroup.setName(name);

        // Ids are first collected in a boxed list because the number of matches for each name is
        // only known after its lookup.
        List<Long> members = new ArrayList<Long>();
        for(String btName : btNames) {
            BusinessTransaction[] transactions = businessTransactionManager.getBusinessTransactionsByName(appId, btName);
            for(BusinessTransaction transaction : transactions) {
                members.add(transaction.getId());
            }
        }

        // Copies the boxed ids into the primitive long array that setMembers takes; a name
        // repeated in btNames contributes its ids twice.
        final int size = members.size();
        final long[] memberArray = new long[size];
        for(int i = 0; i < size; i++) {
            memberArray[i] = members.get(i);
        }
        newGroup.setMembers(memberArray);

        final BusinessTransactionGroup result = businessTransactionManager.createBusinessTransactionGroup(newGroup);

        return result;
    }


  /**
   * The group is found through the same name lookup used for transactions, and every entity with
   * that name is deleted.
   */
  public void deleteBusinessTransactionGroup(final String applicationName, final String groupName) throws ServerException {
    final long appId = applicationManager.getApplicationId(applicationName);

    final BusinessTransaction[] groups = businessTransactionManager.getBusinessTransactionsByName(appId, groupName);
    for(BusinessTransaction group : groups) {
      businessTransactionManager.deleteBusinessTransactionGroup(group.getId());
    }
  }


    /**
     * For each entity whose name equals groupName, rebuilds the member id list from btNames and
     * adds those ids in one call.
     */
    public void addBusinessTransactionsToGroup(final String applicationName,
                                                                   final String groupName,
                                                                   final String... btNames) throws ServerException {
        final long appId = applicationManager.getApplicationId(applicationName);


        final BusinessTransaction[] groups = businessTransactionManager.getBusinessTransactionsByName(appId, groupName);
        for(BusinessTransaction group : groups) {
            // The list is rebuilt inside the outer loop, so the member lookups run again for every
            // entity matching groupName.
            List<Long> members = new ArrayList<Long>();
            for(String btName : btNames) {
                BusinessTransaction[] bts = businessTransactionManager.getBusinessTransactionsByName(appId, btName);
                for(BusinessTransaction bt : bts) {
                    members.add(bt.getId());
                }
            }

            // Unboxes the ids into the array addMembersToGroup takes; when no name matches, the
            // array is empty.
            final int size = members.size();
            final long[] memberArray = new long[size];
            for(int i = 0; i < size; i++) {
                memberArray[i] = members.get(i);
            }

            businessTransactionManager.addMembersToGroup(group.getId(), memberArray);
        }

    }

  /**
   * Counterpart of addBusinessTransactionsToGroup that removes the resolved member ids from every
   * entity named groupName.
   */
  public void removeBusinessTransactionsFromGroup(final String applicationName,
      final String groupName,
      final String... btNames) throws ServerException {
    final long appId = applicationManager.getApplicationId(applicationName);

    final BusinessTransaction[] groups = businessTransactionManager.getBusinessTransactionsByName(appId, groupName);
    for(BusinessTransaction group : groups) {
      List<Long> members = new ArrayList<Long>();
      for(String btName : btNames) {
        BusinessTransaction[] bts = businessTransactionManager.getBusinessTransactionsByName(appId, btName);
        for(BusinessTransaction bt : bts) {
          members.add(bt.getId());
        }
      }

      // Same unboxing step as when adding members.
      final int size = members.size();
      final long[] memberArray = new long[size];
      for(int i = 0; i < size; i++) {
        memberArray[i] = members.get(i);
      }

      businessTransactionManager.removeMembersFromGroup(group.getId(), memberArray);
    }

  }

    /**
     * Returns flow map data for the 15 minutes ending now, measured against the application's
     * default baseline, or null when no baseline is marked as default.
     */
    public ApplicationPerformanceDetails getApplicationFlowMapData(String applicationName) throws ServerException {
        Long applicationId = applicationManager.getApplicationId(applicationName);
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setDurationInMinutes(15);
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);

        MetricBaseline defaultMetricBaseline = null;
        MetricBaseline[] metricBaseLines = metricBaselineManager.getAllMetricBaselines(applicationId);
        // The loop does not stop at the first default, so if several baselines report
        // isDefaultBaseline the last one is used; getApplicationFlowMapDataWithDefaultBaseLine
        // uses the first instead.
        for (MetricBaseline metricBaseline : metricBaseLines) {
            if (metricBaseline.isDefaultBaseline()) {
                defaultMetricBaseline = metricBaseline;
            }
        }
        if (defaultMetricBaseline != null) {
            return businessTransactionManager.getApplicationFlowMapData(applicationId, true,
                    defaultMetricBaseline.getId(), timeRangeSpecifier);
        }
        return null;
    }

    /**
     * Asks for statistics of the whole application by pairing its id with an APPLICATION entity
     * definition built from that same id.
     */
    public PerformanceRequestStats getApplicationPerformanceRequestStats(final String applicationName,
                                                                         final TimeRangeSpecifier timeRange) throws ServerException {

        final long appId = applicationManager.getApplicationId(applicationName);

        final EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);

        return businessTransactionManager.getPerformanceRequestStatsforApplicationInfrastructure(appId, timeRange, entityDefinition);

    }


    /**
     * Passes the caller's entity definition through unchanged, so the statistics can be scoped to
     * any entity the service accepts.
     */
    public PerformanceRequestStats getApplicationPerformanceRequestStats(final long applicationId,
                                                                         final TimeRangeSpecifier timeRange,
                                                                         final EntityDefinition entityDefinition
    ) throws ServerException {
        return businessTransactionManager.getPerformanceRequestStatsforApplicationInfrastructure(applicationId, timeRange,
                entityDefinition);
    }

    /**
     * Pass-through for callers that already hold the transaction id and the entity definition.
     */
    public PerformanceRequestStats getBusinessTransactionPerformanceRequestStats(final long transactionId,
                                                                                 final TimeRangeSpecifier timeRange,
                                                                                 final EntityDefinition entityDefinition) throws ServerException {

        return businessTransactionManager.getPerformanceRequestStatsForBusinessTransactionObject(transactionId, timeRange, entityDefinition);
    }

    /**
     * Resolves the application, tier, transaction and node names to ids, then asks for the
     * transaction's statistics scoped to that one node.
     */
    public PerformanceRequestStats getBusinessTransactionPerformanceRequestStats(final String applicationName,
                                                                                 final String btName,
                                                                                 final String tierName,
                                                                                 final String nodeName,
                                                                                 final TimeRangeSpecifier timeRange) throws ServerException {
        final long applicationId = applicationManager.getApplicationId(applicationName);
        final ApplicationComponentManager appComponentManager = componentManager;

        // The tier id is the key that both loops below match against.
        final long tierId = appComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();

        BusinessTransaction[] businessTransactionsByName = businessTransactionManager.getBusinessTransactionsByName(applicationId, btName);
        // Starts at -1 and is replaced by each transaction on the wanted tier; if several match,
        // the last one wins, and if none matches the service receives -1.
        long btId = -1L;
        for (BusinessTransaction bt : businessTransactionsByName) {
            if (bt.getComponentId() == tierId) {
                btId = bt.getId();
            }
        }
        // Same rule for the node: it must belong to the same tier, the last match wins, and -1 is
        // passed on when nothing matches.
        long nodeId = -1L;
        List<ApplicationComponentNode> nodes = appComponentManager.getApplicationComponentsByNodeName(applicationName, nodeName);
        for (ApplicationComponentNode node : nodes) {
            if (node.getComponentId() == tierId) {
                nodeId = node.getId();
            }
        }

        // Scoping to APPLICATION_COMPONENT_NODE with the node id limits the statistics to that
        // node.
        final EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);

        return businessTransactionManager.getPerformanceRequestStatsForBusinessTransactionObject(btId, timeRange, entityDefinition);
    }

    /**
     * Fetches statistics for every node of the transaction and returns the entry whose node id
     * equals nodeId, or null when no entry carries that id.
     */
    public PerformanceRequestStats getNodePerformanceRequestStats(final long transactionId,
                                                                  final long nodeId,
                                                                  final TimeRangeSpecifier timeRange) throws ServerException {
        final ApplicationCompnentNodePerformanceRequestStats[] nodesStats =
                businessTransactionManager.getAllNodesPerformanceRequestStatsForBusinessTransaction(transactionId, timeRange);
        for(ApplicationCompnentNodePerformanceRequestStats nodeStats : nodesStats) {
            if (nodeStats.getApplicationComponentNodeId() == nodeId) {
                return nodeStats.getRequestStats();
            }
        }
        return null;
    }

    /**
     * Resolves both ids by name and delegates to the id-based overload. Both lookups are
     * dereferenced at once, so a transaction missing on the tier makes
     * getBusinessTransactionByComponentName return null and this line throw NullPointerException.
     */
    public PerformanceRequestStats getNodePerformanceRequestStats(final String applicationName,
                                                                  final String nodeName,
                                                                  final String btName,
                                                                  final String tierName,
                                                                  final TimeRangeSpecifier timeRange) throws ServerException {


        final long btId = getBusinessTransactionByComponentName(applicationName,  btName, tierName).getId();
        final long nodeId = componentManager.getNodeByApplicationComponentName(applicationName, nodeName, tierName).getId();

        return getNodePerformanceRequestStats(btId, nodeId, timeRange);
    }

    /**
     * Starts from the default thresholds and replaces only the settings whose argument is
     * non-null, so a null argument sends that setting at its default value, not at the
     * application's current value.
     */
    public void setApplicationBTRequestThresholds(String applicationName, Integer slowValue, Integer verySlowValue, Integer stallValue) throws ServerException {

        final BTRequestThresholds btRequestThresholds = BTRequestThresholds.getDefaultThresholds();

        if (slowValue != null) {
            // Both slow limits are STATIC thresholds in milliseconds; for example slowValue 2000
            // is stored as a static threshold of 2000 ms.
            final RequestThreshold slowThreshold = new RequestThreshold();
            slowThreshold.setEvaluationType(ThresholdEvaluationType.STATIC);
            slowThreshold.setStaticThresholdInMillis(slowValue);
            btRequestThresholds.setStartingNodeSlowThreshold(slowThreshold);
        }
        if (verySlowValue!= null) {
            final RequestThreshold verySlowThreshold = new RequestThreshold();
            verySlowThreshold.setEvaluationType(ThresholdEvaluationType.STATIC);
            verySlowThreshold.setStaticThresholdInMillis(verySlowValue);
            btRequestThresholds.setStartingNodeExtremelySlowThreshold(verySlowThreshold);
        }

        if (stallValue != null) {
            // Integer division truncates here: 2500 ms becomes 2 seconds, and any value under 1000
            // ms becomes 0.
            final StallConfiguration stallThreshold = new StallConfiguration();
            stallThreshold.setAbsolute(true);
            // stall value is given in milliseconds, the configuration takes seconds
            stallThreshold.setAbsoluteTimeInSecs(stallValue / 1000);
            btRequestThresholds.setStallConfig(stallThreshold);
        }
        businessTransactionManager.setApplicationBTRequestThresholds(applicationManager.getApplicationId(applicationName), btRequestThresholds, true, false);
    }

    /**
     * Reads the thresholds from the application's default transaction configuration, not from any
     * single transaction.
     */
    public BTRequestThresholds getBusinessTransactionThresholds(String applicationName) throws ServerException {
        final ApplicationConfiguration appConfig = applicationManager.getApplicationConfiguration(applicationName);
        return appConfig.getDefaultTransactionConfiguration().getRequestThresholds();
    }

    /**
     * Only the segment's request GUID is used; the window covers the duration minutes before now.
     */
    public BusinessTransactionObjectPerformanceDetails getBTSnapshotFlowMapData(RequestSegmentData requestSegmentData, final int duration) throws ServerException {

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(duration);

        return businessTransactionManager.getBTSnapshotFlowMapData(requestSegmentData.getRequestGUID(), timeRangeSpecifier, 0L);
    }

    /**
     * Like getApplicationFlowMapData but with a caller-supplied time range, and it returns at the
     * first baseline marked default; null when there is none.
     */
    public ApplicationPerformanceDetails getApplicationFlowMapDataWithDefaultBaseLine(String applicationName, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        Long applicationId = applicationManager.getApplicationId(applicationName);

        MetricBaseline[] metricBaseLines = metricBaselineManager.getAllMetricBaselines(applicationId);
        for (MetricBaseline metricBaseline : metricBaseLines) {
            if (metricBaseline.isDefaultBaseline()) {
                return businessTransactionManager.getApplicationFlowMapData(applicationId, true,
                        metricBaseline.getId(), timeRangeSpecifier);
            }
        }
        return null;
    }

    /**
     * Throws a RuntimeException naming the application when it is not found, instead of returning
     * null. The window ends at the current time; for example durationMin 30 puts the start
     * 1,800,000 ms earlier.
     */
    public BusinessTransactionObjectPerformanceSummary[] getCompareReleases(String applicationName, int durationMin)
            throws ServerException {
        Application application = applicationManager.getApplicationByName(applicationName);
        if (application == null) {
            throw new RuntimeException("Application named '" + applicationName + "' was not present.");
        }
        long appId = application.getId();
        long now = System.currentTimeMillis();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setDurationInMinutes(durationMin);
        TimeRange timeRange = new TimeRange();
        timeRange.setStartTime(new Date(now - (durationMin * 60 * 1000L)));
        timeRange.setEndTime(new Date(now));
        timeRangeSpecifier.setTimeRange(timeRange);
        return businessTransactionManager.getBusinessTransactionObjectPerformanceSummaries(appId, timeRangeSpecifier);
    }

    /**
     * Sets the window twice, as a TimeRange and as the specifier's own start and end, with type
     * BETWEEN_TIMES; both forms carry the same two dates.
     */
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionData(String applicationName,
                                                                                    Date start,
                                                                                    Date end)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        TimeRange timeRange = new TimeRange();
        timeRange.setStartTime(start);
        timeRange.setEndTime(end);
        timeRangeSpecifier.setTimeRange(timeRange);
        timeRangeSpecifier.setStartTime(start);
        timeRangeSpecifier.setEndTime(end);
        return businessTransactionManager.getBusinessTransactionObjectPerformanceSummaries(applicationManager.getApplicationId(applicationName), timeRangeSpecifier);
    }

    /**
     * Window ending now, built by createTimeRange(int).
     */
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionData(String applicationName, int durationMin)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = createTimeRange(durationMin);
        return businessTransactionManager.getBusinessTransactionObjectPerformanceSummaries(applicationManager.getApplicationId(applicationName), timeRangeSpecifier);
    }

    /**
     * start and end are epoch milliseconds, turned into Dates by createTimeRange(long, long).
     */
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionData(String applicationName, long start, long end)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = createTimeRange(start, end);
        return businessTransactionManager.getBusinessTransactionObjectPerformanceSummaries(applicationManager.getApplicationId(applicationName), timeRangeSpecifier);
    }

    /**
     * Resolves the name and stores the given error configuration for the whole application.
     */
    public void setErrorConfiguration(String appName, ErrorConfiguration errorConfiguration) throws ServerException {
        long applicationId = applicationManager.getApplicationId(appName);
        businessTransactionManager.setErrorConfiguration(applicationId, errorConfiguration);
    }

    /**
     * Same as setErrorConfiguration, with the DotNetErrorConfiguration type passed to the same
     * service call.
     */
    public void setDotNetErrorConfiguration(String appName, DotNetErrorConfiguration errorConfiguration) throws ServerException {
        long applicationId = applicationManager.getApplicationId(appName);
        businessTransactionManager.setErrorConfiguration(applicationId, errorConfiguration);
    }

    /**
     * Reads the errors-per-minute metric of the whole application over the single minute ending
     * now, returning the value from the nested stats objects.
     */
    public long getNumberOfErrorsInLastMinute(String appName) throws ServerException {
        long appId = applicationManager.getApplicationId(appName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);
        TimeRangeSpecifier range = new TimeRangeSpecifier();
        range.setDurationInMinutes(1);
        range.setType(TimeRangeSpecifierType.BEFORE_NOW);
        PerformanceRequestStats performanceRequestStats = businessTransactionManager
                .getPerformanceRequestStatsforApplicationInfrastructure(appId, range, entityDefinition);
        return performanceRequestStats.getPerformanceStats().getErrorsPerMinute().getMetricValue().getValue();

    }

    /**
     * Starts on-demand snapshot collection for the first transaction the name lookup returns; an
     * empty result throws ArrayIndexOutOfBoundsException before the service is called.
     */
    public void enableDiagnosticSession(String applicationName, String btName, int durationInMinutes, int snapshotsToCollectPerMinute) throws ServerException {
        long appID = applicationManager.getApplicationId(applicationName);
        long btID = businessTransactionManager.getBusinessTransactionsByName(appID, btName)[0].getId();
        businessTransactionManager.collectOnDemandSnapshotsForTransactions(durationInMinutes, snapshotsToCollectPerMinute, btID);
    }

    /**
     * Window of durationMin minutes ending now, stored both as a duration and as a TimeRange; for
     * example 15 gives 900,000 ms between start and end. No type is set here, unlike
     * createTimeRange(long, long).
     */
    private TimeRangeSpecifier createTimeRange(int durationMin) {
        long now = System.currentTimeMillis();
        long durationMs = durationMin * 60 * 1000L;

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setDurationInMinutes(durationMin);
        TimeRange timeRange = new TimeRange();
        timeRange.setStartTime(new Date(now - durationMs));
        timeRange.setEndTime(new Date(now));
        timeRangeSpecifier.setTimeRange(timeRange);
        return timeRangeSpecifier;
    }

    /**
     * Explicit window from epoch-millisecond bounds with type BETWEEN_TIMES; unlike the Date
     * overload of getBusinessTransactionData, no TimeRange object is attached.
     */
    private TimeRangeSpecifier createTimeRange(long start, long end) {
        Date startTime = new Date(start);
        Date endTime = new Date(end);

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(startTime);
        timeRangeSpecifier.setEndTime(endTime);
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        return timeRangeSpecifier;
    }


    /**
     * Turns EUM on for every business transaction object of the application, one service call per
     * object.
     */
    public void enableEUMForAllTransaction(String appName) throws ServerException {
        ABusinessTransactionObject[] aBusinessTransactionObjects = businessTransactionManager.getBusinessTransactionObjects(applicationManager.getApplicationByName(appName).getId());
        for (ABusinessTransactionObject bt : aBusinessTransactionObjects) {
            businessTransactionManager.setEUMEnabledForBusinessTransactions(true, bt.getId());
        }
    }

    /**
     * Only the first exact-name match is changed; when no transaction matches, nothing is sent and
     * no error is raised.
     */
    public void toggleEumForTransaction(final String applicationName, final String transactionName, final boolean enableEum) throws ServerException {
        BusinessTransaction transaction = null;
        ABusinessTransactionObject[] businessTransactionObjects = getBusinessTransactionsByName(applicationName, transactionName);
        for (ABusinessTransactionObject businessTransactionObject : businessTransactionObjects) {
            if (businessTransactionObject.getName().equals(transactionName)) {
                transaction = (BusinessTransaction) businessTransactionObject;
                break;
            }
        }
        if (transaction != null){
            businessTransactionManager.setEUMEnabledForBusinessTransactions(enableEum, transaction.getId());
        }
    }

    /**
     * Applies the policy at application level with applyToAllTransactions and background both
     * false. The method always returns true, since failures arrive only as ServerException.
     */
    public boolean setApplicationSnapshotCollectionPolicy(String applicationName,
                                                          SnapshotCollectionPolicy snapshotCollectionPolicy) throws ServerException {
        businessTransactionManager.setApplicationSnapshotCollectionPolicy(applicationManager.getApplicationId(applicationName), snapshotCollectionPolicy, false, false);
        return true;
    }

    /**
     * Overload that exposes both flags; the true result carries no information beyond the absence
     * of an exception.
     */
    public boolean setApplicationSnapshotCollectionPolicy(long applicationId,
                                                          SnapshotCollectionPolicy snapshotCollectionPolicy,
                                                          boolean applyToAllTransactions,
                                                          boolean background) throws ServerException {
        businessTransactionManager.setApplicationSnapshotCollectionPolicy(applicationId, snapshotCollectionPolicy, applyToAllTransactions, background);
        return true;
    }


    /**
     * Reads the application's current snapshot policy, changes only its minute frequency and
     * writes it back with applyToAllTransactions true. Any exception, checked or not, is replaced
     * by a RuntimeException with a fixed message and no cause.
     */
    public void updateMinFreqFroSnapshotCollection(String applicationName, int numOfMinutes) {
        try {
            SnapshotCollectionPolicy snapshotCollectionPolicy = applicationManager.getSnapshotCollectionPolicy(applicationName);
            snapshotCollectionPolicy.setMinuteFrequency(numOfMinutes);
            setApplicationSnapshotCollectionPolicy(applicationManager.getApplicationId(applicationName), snapshotCollectionPolicy, true, false);
        } catch (Exception e) {
            throw new RuntimeException("Could not update minimum frequency for snapshot collection");
        }
    }


    /**
     * This call targets APP_AGENT; setPhpCallGraphConfiguration and
     * setNodeJsCallGraphConfiguration send the same kind of configuration for the PHP and NODEJS
     * agent types.
     */
    public boolean setCallGraphConfiguration(String applicationName, CallGraphConfiguration callGraphConfiguration) throws ServerException {
        businessTransactionManager.setCallGraphConfiguration(applicationManager.getApplicationId(applicationName), callGraphConfiguration, AgentType.APP_AGENT);
        return true;
    }

    /**
     * Takes the application's snapshot policy, changes the slow volume percentage only when the
     * value lies in 0 to 100, then applies the result to this one transaction. An out-of-range
     * value such as 150 leaves the percentage as read, yet the policy is still written. An unknown
     * transaction raises BusinessTransactionNotFoundException before anything is written.
     */
    public void setSlowPercentageThresholdForBT(String appName, String btName, int slowPercentThreshold) throws ServerException, BusinessTransactionNotFoundException {
        BTRequestThresholds.getDefaultThresholds();
        SnapshotCollectionPolicy snapshotCollectionPolicy = applicationManager.getSnapshotCollectionPolicy(appName);
        Long btId = getBusinessTransactionIdByName(appName, btName);
        if (btId == null) {
            throw new BusinessTransactionNotFoundException("BT by name " + btName + " not found in application " + appName);
        }
        if (slowPercentThreshold >= 0 && slowPercentThreshold <= 100) {
            snapshotCollectionPolicy.setAutomaticSlowVolumePercentageThreshold(slowPercentThreshold);
        }
        businessTransactionManager.setSnapshotCollectionPolicyForTransactions(snapshotCollectionPolicy,
                btId);
    }

    /**
     * Same flow as setSlowPercentageThresholdForBT, applied to the error volume percentage: values
     * outside 0 to 100 are skipped, and the application's policy is still written to the
     * transaction.
     */
    public void setErrorPercentageThresholdForBT(String appName, String btName, int errorPercentThreshold) throws ServerException, BusinessTransactionNotFoundException {
        BTRequestThresholds.getDefaultThresholds();
        SnapshotCollectionPolicy snapshotCollectionPolicy = applicationManager.getSnapshotCollectionPolicy(appName);
        Long btId = getBusinessTransactionIdByName(appName, btName);
        if (btId == null) {
            throw new BusinessTransactionNotFoundException("BT by name " + btName + " not found in application " + appName);
        }
        if (errorPercentThreshold >= 0 && errorPercentThreshold <= 100) {
            snapshotCollectionPolicy.setAutomaticErrorVolumePercentageThreshold(errorPercentThreshold);
        }
        businessTransactionManager.setSnapshotCollectionPolicyForTransactions(snapshotCollectionPolicy,
                btId);
    }

    /**
     * Pass-through that accepts any number of transaction ids in one request.
     */
    public void collectOnDemandSnapshotsForTransactions(int durationInMinutes,
                                                        int snapshotsToCollectPerMinute,
                                                        long... transactionIds) throws ServerException {
        businessTransactionManager.collectOnDemandSnapshotsForTransactions(durationInMinutes, snapshotsToCollectPerMinute, transactionIds);
    }

    /**
     * PHP error settings go through the same service call as the other error configuration types.
     */
    public void setPhpErrorConfiguration(long appId, PhpErrorConfiguration errorConfiguration) throws ServerException {
        businessTransactionManager.setErrorConfiguration(appId, errorConfiguration);
    }

    /**
     * Resolves the id with getBTID, which takes the first match and throws RuntimeException when
     * the name is unknown.
     */
    public void setSnapshotCollectionPolicyForTransaction(SnapshotCollectionPolicy policy, long appId, String btName) throws ServerException {
        long btID = getBTID(appId, btName);
        businessTransactionManager.setSnapshotCollectionPolicyForTransactions(policy, btID);
    }

    /**
     * Pass-through that applies one policy to every given id.
     */
    public void setSnapshotCollectionPolicyForTransactions(SnapshotCollectionPolicy policy, long... transactionIds)
            throws ServerException {
        businessTransactionManager.setSnapshotCollectionPolicyForTransactions(policy, transactionIds);
    }

    public void setPhpCallGraphConfiguration(long appId, CallGraphConfiguration callGraphConfiguration) throws ServerException {
        businessTransactionManager.setCallGraphConfiguration(appId, callGraphConfiguration, AgentType.PHP_APP_AGENT);
    }

    public void setNodeJsCallGraphConfiguration(long appId, CallGraphConfiguration callGraphConfiguration) throws ServerException {
        businessTransactionManager.setCallGraphConfiguration(appId, callGraphConfiguration, AgentType.NODEJS_APP_AGENT);
    }

    /**
     * The value field used depends on the evaluation type: a percentage, a standard deviation
     * count, or, for any other type, static milliseconds. Only the first evalMinutes entry is
     * read; without one the window is 120 minutes. For example makeThreshold(3,
     * STANDARD_DEVIATION) sets a deviation of 3 evaluated over 120 minutes.
     */
    public RequestThreshold makeThreshold(int value, ThresholdEvaluationType evaluationType, int... evalMinutes) {
        RequestThreshold threshold = new RequestThreshold();
        threshold.setEvaluationType(evaluationType);
        int thresholdEvaluationMinutes = evalMinutes.length > 0 ? evalMinutes[0] : SLOW_STALL_THRESHOLD_EVAL_MINUTES;
        switch (evaluationType) {
            case PERCENTAGE_DEVIATION:
                threshold.setPercentageThreshold(value);
                threshold.setPercentageThresholdEvaluationMinutes(thresholdEvaluationMinutes);
                break;
            case STANDARD_DEVIATION:
                threshold.setStandardDeviationThreshold(value);
                // The deviation case stores its window through the same evaluation-minutes setter
                // as the percentage case.
                threshold.setPercentageThresholdEvaluationMinutes(thresholdEvaluationMinutes);
                break;
            // Every type not named above, STATIC included, stores the value as milliseconds and
            // leaves the evaluation window unset.
            default:
                threshold.setStaticThresholdInMillis(value);
                break;
        }
        return threshold;
    }

    /**
     * The absolute flag follows enableStall, and stallSeconds is stored either way. When
     * enableStall is false the multiplier is forced to 0 whatever the caller passed; when true it
     * is stored as given.
     */
    public StallConfiguration makeStallConfig(boolean enableStall, int stallSeconds, int btSlaViolationMultiplier) {
        StallConfiguration stallConfig = new StallConfiguration();
        stallConfig.setAbsolute(enableStall);
        stallConfig.setAbsoluteTimeInSecs(stallSeconds);
        if (!enableStall) {
            stallConfig.setBtSLAViolationMultiplier(0);
        } else {
            stallConfig.setBtSLAViolationMultiplier(btSlaViolationMultiplier);
        }
        return stallConfig;
    }


    /**
     * Reads the policy from the transaction's own configuration, found by exact name; a
     * ServerException becomes a RuntimeException without the cause.
     */
    public SnapshotCollectionPolicy getSnapshotCollectionPolicy(String appName, String btName) {
        try {
            BusinessTransaction bt = getBusinessTransactionByName(appName, btName);
            return bt.getConfiguration().getSnapshotCollectionPolicy();
        } catch (ServerException e) {
            throw new RuntimeException("Unable to get snapshot collection policy for " + btName + " in " + appName);
        }
    }


    /**
     * Uses one slow threshold for continuing segments, exit calls and starting nodes, the very
     * slow threshold for starting nodes only, and turns percentiles off. The id comes from
     * getBTID, so an unknown name fails before anything is sent; service errors are rethrown as
     * RuntimeException with their cause.
     */
    public void setBusinessTransactionsThresholds(long appId, String btName, RequestThreshold slowThreshold, RequestThreshold verySlowThreshold, StallConfiguration stallConfig) {
        long btID = getBTID(appId, btName);
        // Starts from a new instance, not from getDefaultThresholds, so settings not set below are
        // sent as the constructor leaves them.
        BTRequestThresholds thresholds = new BTRequestThresholds();
        thresholds.setContinuingSegmentSlowThreshold(slowThreshold);
        thresholds.setExitCallSlowThreshold(slowThreshold);
        thresholds.setStartingNodeSlowThreshold(slowThreshold);
        thresholds.setStartingNodeExtremelySlowThreshold(verySlowThreshold);
        thresholds.setStallConfig(stallConfig);
        PercentileConfiguration percentileConfiguration = PercentileConfiguration.getDefaultPercentileConfiguration();
        percentileConfiguration.setEnabled(false);
        thresholds.setPercentileConfig(percentileConfiguration);
        try {
            businessTransactionManager.setBusinessTransactionObjectsRequestThresholds(thresholds, new long[]{btID});
        } catch (Exception e) {
            throw new RuntimeException("Unable to set thresholds for " + btName, e);
        }
    }

    /**
     * Resolves every name before the update, so one unknown name throws RuntimeException and no
     * thresholds are changed for any of them; all ids then go in a single call.
     */
    public void setBusinessTransactionObjectsRequestThresholds(BTRequestThresholds config, String applicationName, String... btNames) throws ServerException {
        long[] btIds = new long[btNames.length];
        for (int i = 0; i < btNames.length; i++) {
            BusinessTransaction bt = getBusinessTransactionByName(applicationName, btNames[i]);
            if (bt == null) {
                throw new RuntimeException("No BT found on the controller with the name " + btNames[i]);
            }
            btIds[i] = bt.getId();
        }

        businessTransactionManager.setBusinessTransactionObjectsRequestThresholds(config, btIds);

    }

    /**
     * Returns the id of the first transaction the lookup gives; a null or empty result throws
     * RuntimeException. Those RuntimeExceptions are not ServerException, so they pass the catch
     * below unchanged, while a ServerException is wrapped with its cause.
     */
    public long getBTID(long appID, String btName) {
        final String errorString = "Unable to get BT id for" + btName;
        try {
            BusinessTransaction[] bts = businessTransactionManager.getBusinessTransactionsByName(appID, btName);
            if (bts == null) {
                throw new RuntimeException(errorString);
            } else if (bts.length == 0) {
                throw new RuntimeException(errorString);
            }
            return bts[0].getId();
        } catch (ServerException e) {
            throw new RuntimeException(errorString, e);
        }
    }


    /**
     * Name-based overload; a ServerException while resolving the application is wrapped with its
     * cause.
     */
    public long getBTID(String applicationName, String btName) {
        try {
            return getBTID(applicationManager.getApplicationId(applicationName), btName);
        } catch (ServerException e) {
            throw new RuntimeException("Unable to get BT id for " + btName, e);
        }
    }

    /**
     * Starts from the default thresholds and the default percentile configuration, so everything
     * except the percentile settings is sent at its default. Returns the percentile configuration
     * that was sent.
     */
    public PercentileConfiguration setPercentileValues(String applicationName, boolean background, boolean enabled, float[] percentileValues) {
        PercentileConfiguration percentileConfiguration = PercentileConfiguration.getDefaultPercentileConfiguration();
        percentileConfiguration.setEnabled(enabled);
        percentileConfiguration.setPercentileValues(percentileValues);
        BTRequestThresholds btRequestThresholds = BTRequestThresholds.getDefaultThresholds();
        btRequestThresholds.setPercentileConfig(percentileConfiguration);
        try {
            businessTransactionManager.setApplicationBTRequestThresholds(applicationManager.getApplicationId(applicationName), btRequestThresholds, true, background);
        } catch (ServerException e) {
            throw new RuntimeException("Unable to set percentile values:", e);
        }
        return percentileConfiguration;
    }

    public void setBusinessTransactionObjectName(long btId, String name) throws ServerException {
        businessTransactionManager.setBusinessTransactionObjectName(btId, name);
    }

    /**
     * The boxed id is unboxed into long, so an unknown name throws NullPointerException before the
     * service is called.
     */
    public void setBusinessTransactionAsBackground(String applicationName, String btName, boolean background) throws ServerException {
        long btId = getBusinessTransactionIdByName(applicationName, btName);
        businessTransactionManager.markBusinessTransactionsAsBackground(background, btId);
    }

    /**
     * Resolves each name in order, then copies the ids into a primitive array for one service
     * call; an unknown name throws NullPointerException at the unboxing before anything is sent.
     */
    public void enableLogGuidInjectionForBTs(String applicationName, String... btNames) throws ServerException {
        List<Long> btIds = new ArrayList<Long>();
        for (String btName : btNames) {
            long btID = getBusinessTransactionIdByName(applicationName, btName);
            btIds.add(btID);
        }
        int index = 0;
        long[] bts = new long[btIds.size()];
        for (Long btId : btIds) {
            bts[index++] = btId;
        }
        businessTransactionManager.enableLogGuidInjectionForBTs(bts);
    }

    /**
     * Ids come from getIdsForBT, so every name must resolve before any collection is enabled.
     */
    public void enableAnalyticsDataCollectionForBTs(String applicationName, String... btNames) throws ServerException {
        businessTransactionManager.enableAnalyticsDataCollectionForBTs(getIdsForBT(applicationName, btNames));
    }

    /**
     * Same resolution as enableAnalyticsDataCollectionForBTs, ending in the disable call.
     */
    public void disableAnalyticsDataCollectionForBTs(String applicationName, String... btNames) throws ServerException {
        businessTransactionManager.disableAnalyticsDataCollectionForBTs(getIdsForBT(applicationName, btNames));
    }

    /**
     * Same resolution as enableLogGuidInjectionForBTs, with ArrayUtils.toPrimitive converting the
     * boxed ids in one step; an empty btNames gives an empty array.
     */
    private long[] getIdsForBT(String applicationName, String... btNames) throws ServerException {
        List<Long> btIds = new ArrayList<Long>();
        for (String btName : btNames) {
            long btID = getBusinessTransactionIdByName(applicationName, btName);
            btIds.add(btID);
        }
        return ArrayUtils.toPrimitive(btIds.toArray(new Long[btIds.size()]));
    }

}

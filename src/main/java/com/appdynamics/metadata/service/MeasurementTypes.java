/*
 * Defines a fixed catalogue of metric measurement types, each pairing a short id string with a
 * display label, and sorts them into category lists by the prefix of the constant's identifier.
 * The static initializer runs once, after every constant has been built. It creates one empty list
 * per prefix, then walks values() in declaration order and appends each constant to the list of
 * the first prefix it starts with. The static getters hand back those prebuilt lists. Nothing
 * recomputes the grouping later, so every caller sees the lists exactly as the initializer filled
 * them.
 */
package com.appdynamics.metadata.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Enum for different types of measurements for appdynamics metrics.
public enum MeasurementTypes {
	/**
	 * Each constant passes its id first and its display label second. The label is what getName()
	 * returns, while the inherited name() returns the identifier (for example APP_CALLS_PER_MIN),
	 * and only the identifier decides the category. Labels repeat across groups ("Calls per
	 * Minute" here and under BT_, NODE_TXN_, INFOPOINTS_, SEPS_ and BACKENDS_), so a label alone
	 * does not pick out one constant; the id does, as a_calls differs from a_btCalls.
	 */
	APP_AVERAGE_END_TO_END_LATENCY ("a_latency", "Average End to End Latency (ms)"),
	APP_AVERAGE_RESPONSE_TIME ("a_resTme", "Average Response Time (ms)"),
	APP_ERROR_PAGE_REDIRECTS_PER_MIN ("a_redrects", "Error Page Redirects per Minute"),
	APP_EXCEPTIONS_PER_MIN ("a_xcptions", "Exceptions per Minute"),
	APP_HTTP_ERROR_CODES_PER_MIN ("a_htpErrs", "HTTP Error Codes per Minute"),
	APP_CALLS_PER_MIN ("a_calls", "Calls per Minute"),
	APP_END_TO_END_MESSAGES_PER_MIN ("a_msges", "End to End Messages per Minute"),
	APP_ERRORS_PER_MIN ("a_errors", "Errors per Minute"),
	APP_NUM_ERRORS ("a_numErrs", "Number of Errors"),
	APP_INFRASTRUCTURE_ERRORS_PER_MIN ("a_infErrs", "Infrastructure Errors per Minute"),
	APP_NORMAL_AVERAGE_RESOPNSE_TIME ("a_respTmeH", "Normal Average Response Time (ms)"),
	APP_NUM_SLOW_CALLS ("a_sloCals", "Number of Slow Calls"),
	APP_NUM_SLOW_END_TO_END_MESSAGES ("a_sloMsgs", "Number of Slow End to End Messages"),
	APP_NUM_VERY_SLOW_CALLS ("a_vSloCals", "Number of Very Slow Calls"),
	APP_NUM_STALLS ("a_stldCals", "Stall Count"),
	
	/**
	 * Constants starting with BT_ are collected into the list returned by getBtPerfMeasurements(),
	 * in the order written here.
	 */
	BT_95TH_PERCENTILE_RESPONSE_TIME ("a_btPerRespTime", "95th Percentile Response Time (ms)"),
	BT_AVERAGE_CPU_USED ("a_btAvgCpuUsed", "Average CPU Used (ms)"),
	BT_AVERAGE_RESPONSE_TIME ("a_btAvgRespTime", "Average Response Time (ms)"),
	BT_CALLS_PER_MIN ("a_btCalls", "Calls per Minute"),
	BT_ERRORS_PER_MIN ("a_btErrors", "Errors per Minute"),
	BT_NORMAL_AVERAGE_RESPONSE_TIME ("a_btRespTimeH", "Normal Average Response Time (ms)"),
	BT_NUM_SLOW_CALLS ("a_btSloCals", "Number of Slow Calls"),
	BT_NUM_VERY_SLOW_CALLS ("a_btVSloCals", "Number of Very Slow Calls"),
	BT_NUM_STALLS ("a_btNumStldCals", "Stall Count"),
	
	/**
	 * NODE_TXN_ constants have no category of their own: their identifiers start with NODE_, so
	 * they share one list with the agent, CLR, hardware and JVM constants declared below.
	 */
	NODE_TXN_AVERAGE_RESPONSE_TIME ("a_nodeTxnAvgRespTime", "Average Response Time (ms)"),
	NODE_TXN_CALLS_PER_MIN ("a_nodeTxnCallsPerMin", "Calls per Minute"),
	NODE_TXN_ERROR_PAGE_REDIRECTS_PER_MIN ("a_nodeTxnErrorPageRedirectsPerMin", "Error Page Redirects per Minute"),
	NODE_TXN_ERROS_PER_MIN ("a_nodeTxnErrorsPerMin", "Errors per Minute"),
	NODE_TXN_EXCEPTIONS_PER_MIN ("a_nodeTxnExceptionsPerMin", "Exceptions per Minute"),
	NODE_TXN_HTTP_ERROR_CODES_PER_MIN ("a_nodeTxnHttpErrorCodesPerMin", "HTTP Error Codes per Minute"),
	NODE_TXN_INFRA_ERRORS_PER_MIN ("a_nodeTxnInfraErrorsPerMin", "Infrastructure Errors per Minute"),
	NODE_TXN_NUM_SLOW_CALLS ("a_nodeTxnNumSlowCalls", "Number of Slow Calls"),
	NODE_TXN_NUM_VERY_SLOW_CALLS ("a_nodeTxnNumVerySlowCalls", "Number of Very Slow Calls"),
	NODE_TXN_NUM_STALLS ("a_nodeTxnNumStalls", "Stall Count"),
	
	/**
	 * From here the labels are pipe-separated segments such as "Agent|App|Availability". The
	 * grouping code never reads labels, so the segments matter only to whatever consumes
	 * getName().
	 */
	NODE_AGENT_AVAIL_METRIC ("a_nodeAgentAvailMetric", "Agent|App|Availability"),
	NODE_BT_REGISTRATION_FAILED ("a_nodeBtRegistrationFailed", "Agent|Business Transactions|Registration Failed"),
	NODE_BT_REGISTRATION_SUCCESSFUL ("a_nodeBtRegistrationSuccessful", "Agent|Business Transactions|Registration Successful"),
	NODE_BT_UNMONITORED_CALLS_PER_MIN ("a_nodeBtUnmonitoredCallsPerMin", "Agent|Business Transactions|Unmonitored Calls per Minute"),
	NODE_CONFIG_CHANNEL_NUMBER_OF_APPLICATION_INFRASTRUCTURE_CHANGES_SENT ("a_nodeConfigChannelNumberOfApplicationInfrastructureChangesSent", "Agent|ConfigChannel|Number Of Application Infrastructure Changes Sent"),
	NODE_DISCOVERED_BACKENDS_REGISTRATION_FAILED ("a_nodeDiscoveredBackendsRegistrationFailed", "Agent|Discovered Backends|Registration Failed"),
	NODE_DISCOVERED_BACKENDS_REGISTRATION_SUCCESSFUL ("a_nodeDiscoveredBackendsRegistrationSuccessful", "Agent|Discovered Backends|Registration Successful"),
	NODE_EVENT_EVENTS_EXCEEDING_LIMIT ("a_nodeEventEventsExceedingLimt", "Agent|Event Upload|Events Exceeding Limit"),
	NODE_EVENT_EVENTS_UPLOADED ("a_nodeEventEventsUploaded", "Agent|Event Upload|Events uploaded"),
	NODE_EVENT_TIME_SKEW_ERRORS ("a_nodeEventTimeSkewErrors", "Agent|Event Upload|Time skews Errors"),
	NODE_MACHINE_AGENT_AVAIL_METRIC ("a_nodeMachineAgentAvailMetric", "Agent|Machine|Availability"),
	NODE_METRICS_INVALID_METRICS ("a_nodeMetricsInvalidMetrics", "Agent|Metric Upload|Invalid Metrics"),
	NODE_METRICS_METRICS_UPLOADED ("a_nodeMetricsMetricsUploaded", "Agent|Metric Upload|Metrics uploaded"),
	NODE_METRICS_REQUEST_TIME_SKEW_ERRORS ("a_nodeMetricsRequestTimeSkewErrors", "Agent|Metric Upload|Requests Time skew Errors"),
	NODE_METRICS_REQUESTS_EXCEEDING_LIMIT ("a_nodeMetricsRequestsExceedingLimit", "Agent|Metric Upload|Requests Exceeding Limit"),
	NODE_METRICS_REQUESTS_LICENSE_ERRORS ("a_nodeMetricsRequestLicenseErrors", "Agent|Metric Upload|Requests License Errors"),
	NODE_SNAPSHOT_INVALID_SNAPSHOTS ("a_nodeSnaphostInvalidSnapshots", "Agent|Snapshot Upload|Invalid Snapshots"),
	NODE_SNAPSHOT_SNAPSHOTS_EXCEEDING_LIMIT ("a_nodeSnapshotSnapshotsExceedingLimit", "Agent|Snapshot Upload|Snapshots Exceeding Limit"),
	NODE_SNAPSHOT_SNAPSHOTS_UPLOADED ("a_nodeSnapshotSnapshotsUploaded", "Agent|Snapshot Upload|Snapshots uploaded"),
	NODE_SNAPSHOT_TIME_SKEW_ERRORS ("a_nodeSnapshotTimeSkewErrors", "Agent|Snapshot Upload|Time skew Errors"),
	NODE_TSS_INVALID_TOPSUMMARYSTATS ("a_nodeTssInvalidTopSummaryStats", "Agent|TopSummaryStats Upload|Invalid TopSummaryStats"),
	NODE_TSS_TOPSUMMARYSTATS_EXCEEDING_LIMIT ("a_nodeTssTopSummaryStatsExceedingLimit", "Agent|TopSummaryStats Upload|TopSummaryStats Exceeding Limit"),
	NODE_TSS_TOPSUMMARYSTATS_TIME_SKEW_ERRORS ("a_nodeTssTopSummaryStatsTimeSkewErrors", "Agent|TopSummaryStats Upload|TopSummaryStats Time skew Errors"),
	NODE_TSS_TOPSUMMARYSTATS_UPLOADED ("a_nodeTssTopSummaryStatsUploaded", "Agent|TopSummaryStats Upload|TopSummaryStats uploaded"),
	NODE_CLR_CLASSES_CURRENT_LOADED ("a_nodeClrClassesCurrentLoaded", "CLR|Classes|Current Loaded Class Count"),
	NODE_CLR_CLASSES_TOTAL_LOADED ("a_nodeClrClassesTotalLoaded", "CLR|Classes|Total Classes Loaded"),
	NODE_CLR_GC_NUM_INDUCED ("a_nodeClrGcNumInduced", "CLR|Garbage Collection|Number of Induced GCs"),
	NODE_CLR_GC_TIME_SPENT ("a_nodeClrGcTimeSpent", "CLR|Garbage Collection|GC Time Spent (%)"),
	NODE_CLR_LOCKS_AND_THREADS_CONTENTION_RATE_PER_SEC ("a_nodeClrLocksAndThreadsContentionRatePerSec", "CLR|Locks and Threads|Contention Rate Per Sec"),
	NODE_CLR_LOCKS_AND_THREADS_CURRENT_LOGICAL_THREADS ("a_nodeClrLocksAndThreadsCurrentLogicalThreads", "CLR|Locks and Threads|Current Logical Threads"),
	NODE_CLR_LOCKS_AND_THREADS_CURRENT_PHYSICAL_THREADS ("a_nodeClrLocksAndThreadsCurrentPhysicalThreads", "CLR|Locks and Threads|Current Physical Threads"),
	NODE_CLR_LOCKS_AND_THREADS_SINK_BLOCKS_IN_USE ("a_nodeClrLocksAndThreadsSinkBlocksInUse", "CLR|Locks and Threads|Sink Blocks In Use"),
	/**
	 * Units live only in the label text. The CLR memory labels say bytes, while the JVM heap
	 * labels further down say MB, and no conversion happens in this enum.
	 */
	NODE_CLR_MEMORY_COMMITED ("a_nodeClrMemoryCommited", "CLR|Memory:Heap|Committed (bytes)"),
	NODE_CLR_MEMORY_CURRENT ("a_nodeClrMemoryCurrent", "CLR|Memory:Heap|Current Usage (bytes)"),
	NODE_CLR_MEMORY_GEN_0_HEAP_SIZE ("a_nodeClrMemoryGen0HeapSize", "CLR|Memory:Heap|Gen 0 Usage (bytes)"),
	NODE_CLR_MEMORY_GEN_1_HEAP_SIZE ("a_nodeClrMemoryGen1HeapSize", "CLR|Memory:Heap|Gen 1 Usage (bytes)"),
	NODE_CLR_MEMORY_GEN_2_HEAP_SIZE ("a_nodeClrMemoryGen2HeapSize", "CLR|Memory:Heap|Gen 2 Usage (bytes)"),
	NODE_CLR_MEMORY_LARGE_OBJECT_CURRENT ("a_nodeClrMemoryLargeObjectCurrent", "CLR|Memory:Large Object Heap|Current Usage (bytes)"),
	NODE_CLR_PROCESS_CPU_TIME ("a_nodeClrProcessCpuTime", "CLR|Process CPU Burnt (%)"),
	/**
	 * These NODE_HW_ labels are word for word the same as the MACHINES_ labels further down. The
	 * two sets are told apart by their ids and by the list each lands in.
	 */
	NODE_HW_CPU_PERCENT_BUSY ("a_nodeHwCpuPercentBusy", "Hardware Resources|CPU|%Busy"),
	NODE_HW_CPU_PERCENT_IDLE ("a_nodeHwCpuPercentIdel", "Hardware Resources|CPU|%Idle"),
	NODE_HW_DISKS_READS_KB_PER_SEC ("a_nodeHwDisksReadsKbPerSec", "Hardware Resources|Disks|KB read/sec"),
	NODE_HW_DISKS_READS_PER_SEC ("a_nodeHwDisksReadPerSec", "Hardware Resources|Disks|Reads/sec"),
	NODE_HW_DISKS_WRITES_KB_PER_SEC ("a_nodeHwDisksWritesKbPerSec", "Hardware Resources|Disks|KB written/sec"),
	NODE_HW_DISKS_WRITES_PER_SEC ("a_nodeHwDisksWritesPerSec", "Hardware Resources|Disks|Writes/sec"),
	NODE_HW_MEMORY_FREE_MB ("a_nodeHwMemoryFreeMb", "Hardware Resources|Memory|Free (MB)"),
	NODE_HW_MEMORY_FREE_PERCENT ("a_nodeHwMemoryFreePercent", "Hardware Resources|Memory|Free %"),
	NODE_HW_MEMORY_TOTAL_MB ("a_nodeHwMemoryTotalMb", "Hardware Resources|Memory|Total (MB)"),
	NODE_HW_MEMORY_USED_PERCENT ("a_nodeHwMemoryUsedPercent", "Hardware Resources|Memory|Used %"),
	NODE_HW_MEMORY_USED_MB ("a_nodeHwMemoryUsedMb", "Hardware Resources|Memory|Used (MB)"),
	NODE_HW_NETWORK_INCOMING_KB_PER_SEC ("a_nodeHwNetworkIncomingKbPerSec", "Hardware Resources|Network|Incoming KB/sec"),
	NODE_HW_NETWORK_INCOMING_PACKETS_PER_SEC ("a_nodeHwNetworkIncomingPacketsPerSec", "Hardware Resources|Network|Incoming packets/sec"),
	NODE_HW_NETWORK_OUTGOING_KB_PER_SEC ("a_nodeHwNetworkOutgoingKbPerSec", "Hardware Resources|Network|Outgoing KB/sec"),
	NODE_HW_NETWORK_OUTGOING_PACKETS_PER_SEC ("a_nodeHwNetworkOutgoingPacketsPerSec", "Hardware Resources|Network|Outgoing packets/sec"),
	NODE_JVM_CLASSES_CURRENT_LOADED ("a_nodeJvmClassesCurrentLoaded", "JVM|Classes|Current Loaded Class Count"),
	NODE_JVM_CLASSES_TOTAL_LOADED ("a_nodeJvmClassesTotalLoaded", "JVM|Classes|Total Classes Loaded"),
	NODE_JVM_GC_TIME_PER_MIN ("a_nodeJvmGcTimePerMin", "JVM|Garbage Collection|GC Time Spent Per Min (ms)"),
	NODE_JVM_GC_MAJOR_TIME_SPENT_PER_MIN ("a_nodeJvmGcMajorTimeSpentPerMin", "JVM|Garbage Collection|Major Collection Time Spent Per Min (ms)"),
	NODE_JVM_GC_MAJOR_PER_MIN ("a_nodeJvmGcMajorPerMin", "JVM|Garbage Collection|Number of Major Collections Per Min"),
	NODE_JVM_GC_MINOR_TIME_SPENT_PER_MIN ("a_nodeJvmGcMinorTimeSpentPerMin", "JVM|Garbage Collection|Minor Collection Time Spent Per Min (ms)"),
	NODE_JVM_GC_MINOR_PER_MIN ("a_nodeJvmGcMinorPerMin", "JVM|Garbage Collection|Number of Minor Collections Per Min"),
	NODE_JVM_MEMORY_HEAP_COMMITTED ("a_nodeJvmMemoryHeapCommitted", "JVM|Memory:Heap|Committed (MB)"),
	NODE_JVM_MEMORY_HEAP_CURRENT ("a_nodeJvmMemoryHeapCurrent", "JVM|Memory:Heap|Current Usage (MB)"),
	NODE_JVM_MEMORY_HEAP_MAX ("a_nodeJvmMemoryHeapMax", "JVM|Memory:Heap|Max Available (MB)"),
	NODE_JVM_MEMORY_HEAP_PERCENTAGE_USAGE ("a_nodeJvmMemoryHeapPercentageUsage", "JVM|Memory:Heap|Used %"),
	NODE_JVM_MEMORY_NONHEAP_COMMITTED ("a_nodeJvmNonHeapCommitted", "JVM|Memory:Non-Heap|Committed (MB)"),
	NODE_JVM_MEMORY_NONHEAP_CURRENT ("a_nodeJvmNonHeapCurrent", "JVM|Memory:Non-Heap|Current Usage (MB)"),
	NODE_JVM_MEMORY_NONHEAP_MAX ("a_nodeJvmNonHeapMax", "JVM|Memory:Non-Heap|Max Available (MB)"),
	NODE_JVM_MEMORY_NONHEAP_PERCENTAGE_USAGE ("a_nodeJvmMemoryNonHeapPercentageUsage", "JVM|Memory:Non-Heap|Used %"),
	NODE_JVM_THREADS_CURRENT_NUM ("a_nodeJvmThreadsCurrentNum", "JVM|Threads|Current No. of Threads"),
	NODE_JVM_PROCESS_CPU_TIME ("a_nodeJvmProcessCpuTime", "JVM|Process CPU Burnt (ms/min)"),
	NODE_JVM_PROCESS_CPU_USAGE ("a_nodeJvmProcessCpuUsage", "JVM|Process CPU Usage %"),
	
	/**
	 * Worked case for the prefix chain: ERRORS_APP_NUM_ERRORS fails the "APP_" test because
	 * startsWith checks only the start of the identifier. It then fails the BT_, NODE_, MACHINES_,
	 * INFOPOINTS_, SEPS_ and BACKENDS_ tests and is added by the final ERRORS_ branch.
	 */
	ERRORS_APP_ERRORS_PER_MIN ("a_errorsAppErrorsPerMin", "Errors per Minute"),
	ERRORS_APP_NUM_ERRORS ("a_errorsAppNumErrors", "Number of Errors"),
	
	/**
	 * The INFOPOINTS_, SEPS_ and BACKENDS_ groups each hold the same three labels. Each group
	 * still gets its own list through its own prefix.
	 */
	INFOPOINTS_APP_AVERAGE_RESPONSE_TIME ("a_infoPointsAppAverageResponseTime", "Average Response Time (ms)"),
	INFOPOINTS_APP_CALLS_PER_MIN ("a_infoPointsAppCallsPerMin", "Calls per Minute"),
	INFOPOINTS_APP_ERRORS_PER_MIN ("a_infoPointsAppErrorsPerMin", "Errors per Minute"),
	
	SEPS_APP_AVERAGE_RESPONSE_TIME ("a_sepsAppAverageResponseTime", "Average Response Time (ms)"),
	SEPS_APP_CALLS_PER_MIN ("a_sepsAppCallsPerMin", "Calls per Minute"),
	SEPS_APP_ERRORS_PER_MIN ("a_sepsAppErrorsPerMin", "Errors per Minute"),
	
	BACKENDS_APP_AVERAGE_RESPONSE_TIME ("a_backendsAppAverageResponseTime", "Average Response Time (ms)"),
	BACKENDS_APP_CALLS_PER_MIN ("a_backendsAppCallsPerMin", "Calls per Minute"),
	BACKENDS_APP_ERRORS_PER_MIN ("a_backendsAppErrorsPerMin", "Errors per Minute"),
	
	/**
	 * MACHINES_ constants go to getMachinesMeasurements(). The labels all begin with "Hardware
	 * Resources|".
	 */
	MACHINES_SIM_MACHINE_AGENT_AVAIL_METRIC ("a_machinesSimMachineAgentAvailMetric", "Hardware Resources|Machine|Availability"),
	MACHINES_CPU_PERCENT_BUSY ("a_machinesCpuPercentBusy", "Hardware Resources|CPU|%Busy"),
	MACHINES_CPU_PERCENT_IDLE ("a_machinesCpuPercentIdle", "Hardware Resources|CPU|%Idle"),
	MACHINES_CPU_PERCENT_STOLEN ("a_machinesCpuPercentStolen", "Hardware Resources|CPU|%Stolen"),
	MACHINES_CPU_PERCENT_NICE ("a_machinesCpuPercentNice", "Hardware Resources|CPU|%Nice"),
	MACHINES_CPU_PERCENT_IRQ ("a_machinesCpuPercentIrq", "Hardware Resources|CPU|%Irq"),
	MACHINES_CPU_PERCENT_SOFTIRQ ("a_machinesCpuPercentSoftirq", "Hardware Resources|CPU|%SoftIrq"),
	MACHINES_DISKS_READS_KB_PER_SEC ("a_machinesDisksReadsKbPerSec", "Hardware Resources|Disks|KB read/sec"),
	MACHINES_DISKS_READS_PER_SEC ("a_machinesDisksReadsPerSec", "Hardware Resources|Disks|Reads/sec"),
	MACHINES_DISKS_WRITES_KB_PER_SEC ("a_machinesDisksWritesKbPerSec", "Hardware Resources|Disks|KB written/sec"),
	MACHINES_DISKS_WRITES_PER_SEC ("a_machinesDisksWritesPerSec", "Hardware Resources|Disks|Writes/sec"),
	MACHINES_DISKS_IO_UTILIZATION_PCT ("a_machinesDisksIoUtilizationPct", "Hardware Resources|Disks|Avg IO Utilization (%)"),
	MACHINES_MEMORY_FREE_MB ("a_machinesMemoryFreeMb", "Hardware Resources|Memory|Free (MB)"),
	MACHINES_MEMORY_FREE_PERCENT ("a_machinesMemoryFreePercent", "Hardware Resources|Memory|Free %"),
	MACHINES_MEMORY_TOTAL_MB ("a_machinesMemoryTotalMb", "Hardware Resources|Memory|Total (MB)"),
	MACHINES_MEMORY_USED_PERCENT ("a_machinesMemoryUsedPercent", "Hardware Resources|Memory|Used %"),
	MACHINES_MEMORY_USED_MB ("a_machinesMemoryUsedMb", "Hardware Resources|Memory|Used (MB)"),
	MACHINES_MEMORY_SWAP_TOTAL_MB ("a_machinesMemorySwapTotalMb", "Hardware Resources|Memory|Swap Total (MB)"),
	MACHINES_MEMORY_SWAP_USED_MB ("a_machinesMemorySwapUsedMb", "Hardware Resources|Memory|Swap Used (MB)"),
	MACHINES_MEMORY_SWAP_FREE_MB ("a_machinesMemorySwapFreeMb", "Hardware Resources|Memory|Swap Free (MB)"),
	MACHINES_MEMORY_SWAP_USED_PERCENT ("a_machinesMemorySwapUsedPercent", "Hardware Resources|Memory|Swap Used %"),
	MACHINES_MEMORY_SWAP_FREE_PERCENT ("a_machinesMemorySwapFreePercent", "Hardware Resources|Memory|Swap Free %"),
	MACHINES_NETWORK_UTILIZATION_PCT ("a_machinesNetworkUtilizationPct", "Hardware Resources|Network|Avg Utilization (%)"),
	MACHINES_NETWORK_INCOMING_KB_PER_SEC ("a_machinesNetworkIncomingKbPerSec", "Hardware Resources|Network|Incoming KB/sec"),
	MACHINES_NETWORK_INCOMING_PACKETS_PER_SEC ("a_machinesNetworkIncomingPacketsPerSec", "Hardware Resources|Network|Incoming packets/sec"),
	MACHINES_NETWORK_OUTGOING_KB_PER_SEC ("a_machinesNetworkOutgoingKbPerSec", "Hardware Resources|Network|Outgoing KB/sec"),
	/**
	 * A constant added to the enum is grouped automatically only if its identifier begins with one
	 * of the eight prefixes below. Any other identifier still appears in values() but in none of
	 * the lists.
	 */
	MACHINES_NETWORK_OUTGOING_PACKETS_PER_SEC ("a_machinesNetworkOutgoingPacketsPerSec", "Hardware Resources|Network|Outgoing packets/sec")
	;
	
	/**
	 * Short key set once by the constructor; no setter is shown, so it keeps the value given in
	 * the constant's declaration.
	 */
	private String id;
	/**
	 * Display label returned by getName(). It is separate from the final Enum.name(), which this
	 * field does not affect.
	 */
	private String name;
	
	/**
	 * Each prefix ends with an underscore, so it can only match a whole leading word of an
	 * identifier. The same strings are used as keys in the category map.
	 */
	private static final String overallAppPerfPrefix = "APP_";
	private static final String btPerfPrefix = "BT_";
	private static final String tierNodePerfPrefix = "NODE_";
	private static final String machinesPrefix = "MACHINES_";
	private static final String infoPointsPrefix = "INFOPOINTS_";
	private static final String sepsPrefix = "SEPS_";
	private static final String backendsPrefix = "BACKENDS_";
	private static final String errorsPrefix = "ERRORS_";
	
	/**
	 * Maps each prefix to the list of constants whose identifiers begin with it. It is written
	 * only during class initialization, which the JVM finishes before another thread can use the
	 * enum.
	 */
	private static final Map<String, List<MeasurementTypes>> categoryPrefixVsMeasurementTypes;
	
	static {
		// The 8 matches the eight prefixes put below; it is an initial capacity for the HashMap,
		// not a limit on entries.
		categoryPrefixVsMeasurementTypes = new HashMap<String, List<MeasurementTypes>>(8);
		// Every prefix gets its empty list before the loop runs. Without this, the get(...) in a
		// loop branch would return null and the add would throw a NullPointerException, failing
		// class initialization.
		categoryPrefixVsMeasurementTypes.put(overallAppPerfPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(btPerfPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(tierNodePerfPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(machinesPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(infoPointsPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(sepsPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(backendsPrefix, new ArrayList<MeasurementTypes>());
		categoryPrefixVsMeasurementTypes.put(errorsPrefix, new ArrayList<MeasurementTypes>());
		
		// values() is complete here because Java initializes enum constants before the rest of the
		// enum's static block. The lists therefore fill in declaration order.
		for(MeasurementTypes measurementType : MeasurementTypes.values()) {
			// Reads the constant's identifier via name(), not the label field. The local variable
			// only shadows the field by name.
			String name = measurementType.name();
			// The else-if chain stops at the first matching prefix, so a constant enters at most
			// one list. No current prefix begins another one, so the order of the tests does not
			// change the result.
			if(name.startsWith(overallAppPerfPrefix)) {
				categoryPrefixVsMeasurementTypes.get(overallAppPerfPrefix).add(measurementType);
			}
			else if(name.startsWith(btPerfPrefix)) {
				categoryPrefixVsMeasurementTypes.get(btPerfPrefix).add(measurementType);
			}
			else if(name.startsWith(tierNodePerfPrefix)) {
				categoryPrefixVsMeasurementTypes.get(tierNodePerfPrefix).add(measurementType);
			}
			else if(name.startsWith(machinesPrefix)) {
				categoryPrefixVsMeasurementTypes.get(machinesPrefix).add(measurementType);
			}
			else if(name.startsWith(infoPointsPrefix)) {
				categoryPrefixVsMeasurementTypes.get(infoPointsPrefix).add(measurementType);
			}
			else if(name.startsWith(sepsPrefix)) {
				categoryPrefixVsMeasurementTypes.get(sepsPrefix).add(measurementType);
			}
			else if(name.startsWith(backendsPrefix)) {
				categoryPrefixVsMeasurementTypes.get(backendsPrefix).add(measurementType);
			}
			else if(name.startsWith(errorsPrefix)) {
				// The chain ends without an else, so an identifier matching none of the prefixes
				// is silently left out of every list rather than causing an error.
				categoryPrefixVsMeasurementTypes.get(errorsPrefix).add(measurementType);
			}
		}
	}
	
	/**
	 * Enum constructors can only run for the declared constants; no instance can be created
	 * elsewhere.
	 */
	private MeasurementTypes(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Returns the short key supplied as the first constructor argument, e.g. "a_btCalls" for
	 * BT_CALLS_PER_MIN.
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Returns the label, e.g. "Calls per Minute", not the constant identifier that name() gives.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns the shared list stored in the map, the same instance on every call. A caller that
	 * adds or removes items changes it for every later caller, so it has to be treated as
	 * read-only.
	 */
	public static List<MeasurementTypes> getOverallAppPerfMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(overallAppPerfPrefix);
	}
	
	public static List<MeasurementTypes> getBtPerfMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(btPerfPrefix);
	}
	
	/**
	 * Looks up the NODE_ list, the same one getTierPerfMeasurements() returns, so node and tier
	 * callers share one instance and one set of constants.
	 */
	public static List<MeasurementTypes> getNodePerfMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(tierNodePerfPrefix);
	}
	
	/**
	 * Uses the NODE_ prefix as well. There is no separate tier prefix, so this returns the same
	 * list object as getNodePerfMeasurements().
	 */
	public static List<MeasurementTypes> getTierPerfMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(tierNodePerfPrefix);
	}
	
	public static List<MeasurementTypes> getMachinesMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(machinesPrefix);
	}
	
	public static List<MeasurementTypes> getInfoPointsMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(infoPointsPrefix);
	}
	
	public static List<MeasurementTypes> getSepsMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(sepsPrefix);
	}
	
	public static List<MeasurementTypes> getBackendsMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(backendsPrefix);
	}
	
	/**
	 * Returns the ERRORS_ list. As with the other getters, the map always holds this key, so the
	 * result is never null.
	 */
	public static List<MeasurementTypes> getErrorsMeasurements() {
		return categoryPrefixVsMeasurementTypes.get(errorsPrefix);
	}
	
}

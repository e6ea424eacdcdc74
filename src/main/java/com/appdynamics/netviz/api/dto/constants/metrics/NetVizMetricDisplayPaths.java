/*
 * Builds the display path of each network metric once, when the class is initialized, by passing a
 * pipe-separated pattern and a metric name to NetVizMetricsHelper.getMetricDisplayName. Most names
 * come from the NetVizMetricNames constants, so the name text is kept there and only the path
 * pattern here; a few names are written inline instead. The patterns group metrics under Agent,
 * Flows and Host branches below ADVANCED_NETWORK, and the bare AGENT, FLOWS and HOST constants
 * repeat those branch words. Fields initialize in textual order, but none reads another field of
 * this class, so reordering them changes no value.
 */
package com.appdynamics.netviz.api.dto.constants.metrics;

import com.appdynamics.netviz.common.constants.metrics.NetVizMetricsHelper;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Metric display paths, built from a metric path pattern and a metric name
 * (see {@link NetVizMetricNames}). "{0}" in a path is a placeholder.
 * This file is interpreted by the UI codegen, do not change the formatting
 */
@UiCodeGen
@TypeScriptConstantClass
public class NetVizMetricDisplayPaths {
    /**
     * Unlike the metric fields below, these patterns carry no {0} placeholder and pass an empty
     * name. Each call therefore gets the helper's result for a bare branch prefix rather than for
     * a full metric path.
     */
    public static final String AGENT_METRIC_PREFIX = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Agent|", ""); //$NON-NLS$
    public static final String FLOWS_METRIC_PREFIX = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|", ""); //$NON-NLS$
    public static final String HOST_METRIC_PREFIX = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|", ""); //$NON-NLS$
    /**
     * These are plain literals, not helper results. Each holds just the branch word that appears
     * as the second segment of the matching prefix pattern above, for example Flows in
     * ADVANCED_NETWORK|Flows|.
     */
    public static final String AGENT = "Agent"; // $NON-NLS$
    public static final String FLOWS = "Flows"; // $NON-NLS$
    public static final String HOST = "Host"; // $NON-NLS$

    /*
     * network metrics
     */
    public static final String AGENT_AVAILABILITY = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Agent|{0}", NetVizMetricNames.AGENT_AVAILABILITY); //$NON-NLS$
    /**
     * Every Flows metric shares the pattern ADVANCED_NETWORK|Flows|{0}, so only the second
     * argument tells them apart. Each value comes from a method call, so it is not a compile-time
     * constant. Readers in other classes fetch it at run time. An exception from the helper aborts
     * class initialization: the first access then throws ExceptionInInitializerError and later
     * ones NoClassDefFoundError.
     */
    public static final String CLIENT_LIMITED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.CLIENT_LIMITED); //$NON-NLS$
    public static final String CLIENT_ZERO_WINDOW = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.CLIENT_ZERO_WINDOW); //$NON-NLS$
    public static final String CONNECTION_ERRORS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.CONNECTION_ERRORS); //$NON-NLS$
    public static final String CONNECTION_REQUESTS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.CONNECTION_REQUESTS); //$NON-NLS$
    public static final String CURRENT_ESTABLISHED_CONNECTIONS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.CURRENT_ESTABLISHED_CONNECTIONS); //$NON-NLS$
    public static final String DATA_RETRANSMITS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.DATA_RETRANSMITS); //$NON-NLS$
    public static final String ERRORS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.ERRORS); //$NON-NLS$
    public static final String FIN_ERRORS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.FIN_ERRORS); //$NON-NLS$
    public static final String FLOWS_TCP_RESETS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.FLOWS_TCP_RESETS); //$NON-NLS$
    public static final String PIE = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.PIE); //$NON-NLS$
    public static final String RETRANSMISSION_TIMEOUTS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.RETRANSMISSION_TIMEOUTS); //$NON-NLS$
    public static final String SACK_RETRANSMITS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.SACK_RETRANSMITS); //$NON-NLS$
    public static final String SERVER_LIMITED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.SERVER_LIMITED); //$NON-NLS$
    public static final String SERVER_ZERO_WINDOW = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.SERVER_ZERO_WINDOW); //$NON-NLS$
    public static final String SYN_BLACKHOLE = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.SYN_BLACKHOLE); //$NON-NLS$
    public static final String SYN_RESETS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.SYN_RESETS); //$NON-NLS$
    public static final String TCP_RESETS_ESTABLSHED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.TCP_RESETS_ESTABLSHED); //$NON-NLS$
    /**
     * The name is an inline literal with no matching constant in NetVizMetricNames, so renaming
     * this metric means editing the string here. FLOWS_TCP_RESETS and TCP_RESETS_ESTABLSHED, by
     * contrast, take their names from that class.
     */
    public static final String TCP_RESETS_FIN = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", "# TCP Resets - Fin"); //$NON-NLS$
    public static final String INITIAL_RTT = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.INITIAL_RTT); //$NON-NLS$
    public static final String LATENCY = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.LATENCY); //$NON-NLS$
    public static final String LIFETIME = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.LIFETIME); //$NON-NLS$
    public static final String LOSS = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.LOSS); //$NON-NLS$
    /**
     * Also an inline literal, so this line is the only place the name text is kept.
     */
    public static final String PKTS_PER_SEC = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", "Pkts Per Sec"); //$NON-NLS$
    public static final String TCP_HANDSHAKE = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.TCP_HANDSHAKE); //$NON-NLS$
    public static final String THROUGHPUT = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Flows|{0}", NetVizMetricNames.THROUGHPUT); //$NON-NLS$
    /**
     * Host metrics for the agent process sit one segment deeper, under appd-netagent. CPU, memory
     * percent and memory in KB differ only by the name passed in.
     */
    public static final String APPD_NETAGENT_CPU = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|appd-netagent|{0}", NetVizMetricNames.APPD_NETAGENT_CPU); //$NON-NLS$
    public static final String APPD_NETAGENT_MEMORY = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|appd-netagent|{0}", NetVizMetricNames.APPD_NETAGENT_MEMORY); //$NON-NLS$
    public static final String APPD_NETAGENT_MEMORY_KB = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|appd-netagent|{0}", NetVizMetricNames.APPD_NETAGENT_MEMORY_KB); //$NON-NLS$
    /**
     * Both interface counters use literal names under a PCAP|Interface branch and have no
     * counterpart in NetVizMetricNames.
     */
    public static final String PACKETS_DROPPED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|PCAP|Interface|{0}", "Packets Dropped Per Sec");  //$NON-NLS$
    public static final String PACKETS_RECEIVED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|PCAP|Interface|{0}", "Packets Received Per Sec");  //$NON-NLS$
    /**
     * Socket state names are bare words such as Established, so the Socket segment of the pattern
     * is what places them in context.
     */
    public static final String SOCKET_EMBRYONIC = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|Socket|{0}", NetVizMetricNames.SOCKET_EMBRYONIC);  //$NON-NLS$
    public static final String SOCKET_ESTABLISHED = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|Socket|{0}", NetVizMetricNames.SOCKET_ESTABLISHED);  //$NON-NLS$
    public static final String SOCKET_TIMEWAIT = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|Socket|{0}", NetVizMetricNames.SOCKET_TIMEWAIT);  //$NON-NLS$
    public static final String SOCKET_WAIT = NetVizMetricsHelper.getMetricDisplayName("ADVANCED_NETWORK|Host|Socket|{0}", NetVizMetricNames.SOCKET_WAIT);  //$NON-NLS$

}

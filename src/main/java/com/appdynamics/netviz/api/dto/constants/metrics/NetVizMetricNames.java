/*
 * Declares the readable names of network, agent and APM metrics as literal string constants, with
 * units such as usec, per mille, Bps, % or KB written inside the name. NetVizMetricDisplayPaths
 * passes many of these into its path patterns, so the exact text here matters, including case,
 * spaces and the leading #. As compile-time constants, the values are copied into every class that
 * reads them. An edit therefore takes effect in those classes only after they are recompiled.
 */
package com.appdynamics.netviz.api.dto.constants.metrics;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This file is interpreted by the UI codegen, do not change the formatting
 */
@UiCodeGen
@TypeScriptConstantClass
public class NetVizMetricNames {
    /**
     * Network related metrics
     */
    public static final String LATENCY = "Latency - RTT (usec)"; //$NON-NLS$
    /**
     * Units are part of the name, so changing a unit such as per mille to percent changes the name
     * text itself. It also changes the argument that NetVizMetricDisplayPaths.LOSS is built from.
     */
    public static final String LOSS = "Loss (per mille)"; //$NON-NLS$
    public static final String THROUGHPUT = "Throughput (Bps)"; //$NON-NLS$
    public static final String UNRESOLVED_COUNT = "Unresolved Count";
    public static final String PIE = "# PIE Events"; //$NON-NLS$
    public static final String ERRORS = "# Errors"; //$NON-NLS$
    public static final String CLIENT_LIMITED = "# Client Limited"; //$NON-NLS$
    public static final String CLIENT_ZERO_WINDOW = "# Client Zero Window"; //$NON-NLS$
    public static final String SERVER_LIMITED = "# Server Limited"; //$NON-NLS$
    public static final String SERVER_ZERO_WINDOW = "# Server Zero Window"; //$NON-NLS$
    public static final String RETRANSMISSION_TIMEOUTS = "# Retransmission Timeouts"; //$NON-NLS$
    public static final String FIN_ERRORS = "# Fin Errors"; //$NON-NLS$
    public static final String CONNECTION_ERRORS = "# Connection Errors"; //$NON-NLS$
    public static final String CONNECTION_REQUESTS= "# Connection Requests"; //$NON-NLS$
    public static final String FLOWS_TCP_RESETS = "# Flows - TCP Resets"; //$NON-NLS$
    public static final String DATA_RETRANSMITS = "# Data Retransmits"; //$NON-NLS$
    public static final String SACK_RETRANSMITS = "# SACK Retransmits"; //$NON-NLS$
    public static final String INITIAL_RTT = "Initial RTT (usec)"; //$NON-NLS$
    public static final String TCP_HANDSHAKE = "TCP Handshake (usec)"; //$NON-NLS$
    public static final String LIFETIME = "Lifetime (usec)"; //$NON-NLS$
    /**
     * There are three counts each for RTT and lifetime, told apart only by the 1SD, 2SD or 3SD in
     * parentheses. The identifiers in NetVizDerivedMetricNames follow the same 1 to 3 numbering.
     */
    public static final String FLOWS_RTT_1_SD = "# Flows - RTT (1SD)"; //$NON-NLS$
    public static final String FLOWS_RTT_2_SD = "# Flows - RTT (2SD)"; //$NON-NLS$
    public static final String FLOWS_RTT_3_SD = "# Flows - RTT (3SD)"; //$NON-NLS$
    public static final String FLOWS_LIFETIME_1_SD = "# Flows - Lifetime (1SD)"; //$NON-NLS$
    public static final String FLOWS_LIFETIME_2_SD = "# Flows - Lifetime (2SD)"; //$NON-NLS$
    public static final String FLOWS_LIFETIME_3_SD = "# Flows - Lifetime (3SD)"; //$NON-NLS$
    public static final String AVG_NO_TCP_SACK = "AVG # Flows - No TCP SACK Option"; // $NON-NLS$
    public static final String AVG_NO_TCP_TIMESTAMP = "Avg # Flows - No TCP Timestamp"; // $NON-NLS$
    public static final String CURRENT_ESTABLISHED_CONNECTIONS = "# Current Established Connections"; // $NON-NLS$
    public static final String TCP_RESETS_ESTABLSHED = "# TCP Resets - Established"; // $NON-NLS$
    public static final String SYN_RESETS = "# Syn Resets"; // $NON-NLS$
    public static final String SYN_BLACKHOLE = "# Syn Blackholes"; // $NON-NLS$
    public static final String INTERFACE_COLLISIONS = "# Collisions"; // $NON-NLS$
    public static final String INTERFACE_RECEIVE_ERRORS = "# Receive Errors"; // $NON-NLS$
    public static final String INTERFACE_TRANSMIT_ERRORS = "# Transmit Errors"; // $NON-NLS$
    public static final String INTERFACE_TOTAL_ERRORS = "# Total Errors"; // $NON-NLS$
    /**
     * These values are single words with no # or unit. In NetVizMetricDisplayPaths each one is
     * placed under a Socket segment of its pattern.
     */
    public static final String SOCKET_EMBRYONIC = "Embryonic"; // $NON-NLS$
    public static final String SOCKET_ESTABLISHED = "Established"; // $NON-NLS$
    public static final String SOCKET_WAIT = "Wait"; // $NON-NLS$
    public static final String SOCKET_TIMEWAIT = "TimeWait"; // $NON-NLS$

    /*
     * Agent metrics
     */
    public static final String AGENT_AVAILABILITY = "Availability"; //$NON-NLS$
    public static final String APPD_NETAGENT_CPU = "CPU (%)"; //$NON-NLS$
    /**
     * Memory (%) and Memory (KB) differ only in the unit, and both are used with the same
     * appd-netagent pattern in NetVizMetricDisplayPaths. The unit text is therefore the only
     * difference between their arguments there.
     */
    public static final String APPD_NETAGENT_MEMORY = "Memory (%)"; //$NON-NLS$
    public static final String APPD_NETAGENT_MEMORY_KB = "Memory (KB)"; //$NON-NLS$

    /**
     * APM related metrics
     */
    public static final String CURRENT_CONNECTIONS = "Current Connections"; //$NON-NLS$
    public static final String MAX_CONNECTIONS = "Max Connections"; //$NON-NLS$
    public static final String INCOMING_MB_PER_MINUTE = "Incoming MB Per Minute"; //$NON-NLS$
    public static final String MEAN_CONNECTION_DURATION = "Mean Connection Duration (ms)"; //$NON-NLS$
    public static final String OUTGOING_MB_PER_MINUTE = "Outgoing MB Per Minute"; //$NON-NLS$
    public static final String ABANDONS = "Abandons"; //$NON-NLS$
    /**
     * Field names and values do not always match in form; for example, ACCEPTS holds Accept and
     * CONNECTS holds Connect. Code should refer to the field, and any lookup by text must use the
     * value exactly.
     */
    public static final String ACCEPTS = "Accept"; // $NON-NLS$
    public static final String ACCEPT_FAILS = "Accept Fails"; //$NON-NLS$
    public static final String CONNECTS = "Connect"; //$NON-NLS$
    public static final String CONNECT_FAILS = "Connect Fails"; //$NON-NLS$
    public static final String EXPIRE = "Expire"; //$NON-NLS$
    public static final String RX_RST = "Rx Rst"; //$NON-NLS$
    public static final String RX_BAD_SEGMENT = "Rx Bad Segment"; //$NON-NLS$
    public static final String RX_OO_SEGMENT = "Rx OO Segment"; //$NON-NLS$
    public static final String TX_REXMIT = "TX Rexmit"; //$NON-NLS$

    public static final String TOTAL_REQUESTS = "Total Request"; //$NON-NLS$
    /**
     * There is one counter per HTTP status class, 2xx through 5xx, and no 1xx entry.
     */
    public static final String TWOXX_RESPONSE = "Response 2xx"; //$NON-NLS$
    public static final String THREEXX_RESPONSE = "Response 3xx"; //$NON-NLS$
    public static final String FOURXX_RESPONSE = "Response 4xx"; //$NON-NLS$
    public static final String FIVEXX_RESPONSE = "Response 5xx"; //$NON-NLS$
    /**
     * Like TOTAL_REQUESTS, this is a plain label with no # prefix or unit.
     */
    public static final String CALLS_PER_MINUTE = "Calls Per Minute"; //$NON-NLS$
}

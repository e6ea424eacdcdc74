/*
 * Holds string path constants for network visibility REST calls, in two groups: full paths that
 * begin with netviz, and bare segments with no prefix.
 */
package com.appdynamics.restuiserviceclient.netviz;

public class NetvizRestConstants {

    /**
     * This is the shared prefix, but each full path below repeats it as a literal, so changing
     * this value leaves them unchanged.
     */
    public static final String NETVIZ_BASE_PATH = "netviz";
    /**
     * The APIC configuration, entity mapping and tenant paths all sit under netviz/aci.
     */
    public static final String APIC_CONFIGURATION_PATH = "netviz/aci/apic/config";
    public static final String APIC_ENTITY_MAPPING = "netviz/aci/mapping";
    public static final String APIC_TENANTS = "netviz/aci/tenants";
    public static final String NETWORK_AGENTS = "netviz/agents";
    /**
     * The metrics placement differs: entity metrics put metrics after the entity, while the link,
     * flow group, network link and element metrics put it first, as in netviz/metrics/flowgroups.
     */
    public static final String APM_ENTITY_METRICS = "netviz/apmentity/metrics";
    public static final String APM_ENTITY = "netviz/apmentity";
    public static final String APM_LINK_METRICS = "netviz/metrics/apmlink";
    /**
     * Unlike the other entity paths, this one nests under apmlink and adds a networklinks suffix.
     */
    public static final String APM_LINK = "netviz/apmlink/networklinks";
    public static final String COMPONENT_UNMAPPED_FLOWGROUP_SUMMARY = "netviz/componentunmappedflowgroupsummary";
    public static final String FLOWGROUP_METRICS = "netviz/metrics/flowgroups";
    public static final String FLOWGROUP = "netviz/flowgroups";
    public static final String APPLICATION_FLOWMAP = "netviz/appflowmap";
    public static final String APPLICATION_NODE_FLOWMAP = "netviz/nodeflowmap";
    public static final String COMPONENT_FLOWMAP = "netviz/componentflowmap";
    public static final String NETWORK_LINK_METRICS = "netviz/metrics/networklinks";
    public static final String NETWORK_LINK = "netviz/networklinks";
    public static final String NETWORK_ELEMENT_METRICS = "netviz/metrics/networkelements";
    public static final String NETWORK_ELEMENT = "netviz/networkelements";
    /**
     * This is the last full path; the constants after it are relative pieces.
     */
    public static final String NETVIZ_PERF_STATS = "netviz/testperf";
    /**
     * This is the only constant with a leading slash; the segments that follow have none, so
     * joining them needs a different separator.
     */
    public static final String NETVIZ_CONFIGURATION ="/configuration";
    /**
     * From here on the segments carry neither the netviz prefix nor a slash, so none of them is a
     * complete service path on its own.
     */
    public static final String NETVIZ_PCAPSETTINGS ="pcapsettings";
    public static final String NETVIZ_FLOWMETRICS = "flowmetrics";
    public static final String NETVIZ_HOSTMETRICS = "hostmetrics";
    public static final String NETVIZ_NETWORKLINKMETRICS = "networklinkmetrics";
    public static final String NETVIZ_APMMETRICS = "apmmetrics";
    public static final String NETVIZ_FLOWGROUPMETRICS = "flowgroupmetrics";
    public static final String NETVIZ_NETWORKLINKS = "networklinks";
    public static final String NETVIZ_NETWORKELEMENTS = "networkelements";
    public static final String NETVIZ_FLOWGROUPS = "flowgroups";
    public static final String NETVIZ_FLOWGROUPSUMMARY = "flowgroupsummary";
    public static final String NETVIZ_COMPONENTUNMAPPEDFLOWGROUPSSUMMARY = "componentunmappedflowgroupsummary";
    public static final String NETVIZ_UNMAPPEDFLOWGROUPCOUNT = "unmappedflowgroupcount";
    public static final String NETVIZ_NODESMETRIC = "nodesMetric";
    /**
     * This two-level segment extends nodesMetric with ids.
     */
    public static final String NETVIZ_NODESMETRIC_IDS = "nodesMetric/ids";
    public static final String NETVIZ_NODES = "nodes";
    public static final String NETVIZ_GROUPINGCRITERIA = "groupingcriteria";
    public static final String NETVIZ_UNMAPPEDFLOWGROUPS = "unmappedflowgroups";
    public static final String NETVIZ_MAP = "map";
    public static final String NETVIZ_UNMAP = "unmap";
    public static final String NETVIZ_RESOLVE = "resolve";
    /**
     * This two-level segment sits under apic, whereas the full APIC paths above use aci/apic.
     */
    public static final String NETVIZ_APIC_TROUBLESHOOTURL = "apic/troubleshooturl";
    public static final String NETVIZ_NODEMETRICS = "nodemetrics";
    public static final String NETVIZ_STATS = "stats";
    /**
     * This is the last segment; the class holds constants only and has no methods.
     */
    public static final String NETVIZ_ENTITYCOUNT = "entitycount";
    
    
}

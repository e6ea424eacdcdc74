/*
 * Holds the path fragments that the sim REST clients join into service URLs and request paths.
 * Only USER and the two sam constants carry a slash of their own, and the remaining segments are
 * bare. Callers therefore add "/" between bare segments, as in ROOT + USER + "/" + MACHINES giving
 * sim/v2/user/machines.
 */
package com.appdynamics.restuiserviceclient.sim;

public final class SimRestClientsPaths
{
    /**
     * Has no leading or trailing slash; USER supplies the separator after it, so ROOT + USER gives
     * sim/v2/user.
     */
    public static final String ROOT = "sim/v2";
    public static final String USER = "/user";

    /**
     * Each includes its leading slash so it can follow USER directly, for example
     * sim/v2/user/sam/target.
     */
    public static final String SAM_TARGET = "/sam/target";
    public static final String SAM_TARGETS_HTTP_SERVICES = "/sam/targets/http";
    

    /**
     * Bare segments from here on: callers supply any separating slash themselves.
     */
    public static final String NODES = "nodes";
    public static final String TIERS = "tiers";
    public static final String MACHINES = "machines";
    public static final String SIM_METRIC_SERVICES = "metrics";
    public static final String EXTENDED = "extended";
    public static final String SIM_MACHINE_INSTANCE_ID = "machineInstanceId";
    public static final String QUERY = "query";
    public static final String MATCH = "match";
    public static final String MACHINE_CLUSTER_PATH = "machineCluster";
    public static final String NODE_CLUSTER_PATH = "nodeCluster";
    public static final String DOCKER = "docker";
    public static final String DOCKER_INFO = "info";
    public static final String CONTAINER = "containers";
    public static final String PROCESSES = "processes";
    public static final String SIM_METRIC_BROWSER_SERVICE = "metricbrowser";
    public static final String REFRESH_CACHE_PATH = "refreshCache";
    public static final String SIM_METRIC_CONFIG_MAP_SERVICE = "metricconfigmap";
    public static final String SIM_HEALTH_SERVICE = "health";
    public static final String DYNAMIC_MONITORING_USER_SERVICE = "dmm";
    public static final String LICENSING_SERVICE = "licensing";
    public static final String SIM_APPLICATION_SERVICE = "app";
    public static final String SIM_GROUPS_SERVICE = "groups";
    public static final String USAGE = "usage";
    public static final String LIMITS = "limits";

}

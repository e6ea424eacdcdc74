package io.swagger.model;

/**
 * Registration request of a cluster agent.
 */
public class ClusterAgentRequestInfo {
}

package io.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Registration request of a cluster agent. Cluster support reads none of the information the agent
 * sends about itself, so what it sends is accepted and left unread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterAgentRequestInfo {
}

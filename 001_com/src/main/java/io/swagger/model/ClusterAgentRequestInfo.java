package io.swagger.model;

public class ClusterAgentRequestInfo {
}

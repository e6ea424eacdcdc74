/*
 * Carries a cluster's user-facing details as a mutable Lombok bean for JSON: id, name, agent and
 * k8s versions, status, and monitored versus all resources and namespaces. A shared instance built
 * from the INVALID_* constants stands in when no cluster is found.
 */
package com.appdynamics.sim.controller.rest.cluster;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@JsonIgnoreProperties
@UiCodeGen
@TSCodeGen(exclude = true)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"clusterId", "name", "agentVersion", "k8sVersion", "status", "monitoredResources", "allResources", "monitoredNamespaces", "allNamespaces"})))

public class ClusterFullUserDto {

    public static final long INVALID_CLUSTER_ID = -1;
    public static final String INVALID_NAME = "";
    public static final String INVALID_AGENT_VERSION = "0.0";
    public static final String INVALID_K8S_VERSION = "0.0";
    public static final String INVALID_STATUS = "";
    // The instance below holds these very set objects, so every reference to it shares them.
    public static final Set<String> INVALID_MONITORED_RESOURCES = new HashSet<>();
    public static final Set<String> INVALID_ALL_RESOURCES = new HashSet<>();
    public static final Set<String> INVALID_MONITORED_NAMESPACES = new HashSet<>();
    public static final Set<String> INVALID_ALL_NAMESPACES = new HashSet<>();
    // This must follow the constants above because static initializers run in textual order;
    // placed earlier, its four set fields would be null. Since equals compares all nine fields, a
    // result can be tested against it with equals.
    public static final ClusterFullUserDto INVALID_CLUSTER_FULL_USER_DTO = new ClusterFullUserDto(INVALID_CLUSTER_ID, INVALID_NAME, INVALID_AGENT_VERSION, INVALID_K8S_VERSION, INVALID_STATUS, INVALID_MONITORED_RESOURCES, INVALID_ALL_RESOURCES, INVALID_MONITORED_NAMESPACES, INVALID_ALL_NAMESPACES);

    // As a primitive, a no-args instance starts at 0, not at INVALID_CLUSTER_ID.
    private long clusterId;
    private String name;
    private String agentVersion;
    private String k8sVersion;
    private String status;
    private Set<String> monitoredResources;
    private Set<String> allResources;
    private Set<String> monitoredNamespaces;
    private Set<String> allNamespaces;
}

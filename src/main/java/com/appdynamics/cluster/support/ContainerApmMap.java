/*
 * Links a host ID to a machine ID and an APM node ID. Lombok generates the accessors, equality and
 * both constructors.
 */
package com.appdynamics.cluster.support;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContainerApmMap {
	private String hostId;
	private Long simMachineId;
	private Long apmNodeId;

}

/*
 * A mutable holder that carries an event and its resolved container APM mappings between stages.
 */
package com.appdynamics.cluster.support;

import io.swagger.model.Event;

import java.util.List;

import lombok.Data;

@Data
public class StageData {
	private Event event;
	private List<ContainerApmMap> containerApms;

}

/*
 * Wraps an incoming Event in StageData for the next pipeline stage. When the event has a
 * "Containers" component, it also attaches the APM node mappings for each host ID listed there.
 * The cluster support given at construction does every lookup, and init and release do nothing.
 */
package com.appdynamics.cluster.stage;

import com.appdynamics.cluster.pipeline.Stage;
import com.appdynamics.cluster.pipeline.StageException;
import com.appdynamics.cluster.support.ContainerApmMap;
import com.appdynamics.cluster.support.IClusterSupport;
import com.appdynamics.cluster.support.StageData;

import io.swagger.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ApmMappingStage implements Stage {

	private static final String CONTAINERS_KEY = "Containers";
	private IClusterSupport clusterSupport;

	public ApmMappingStage(final IClusterSupport clusterSupport) {
		this.clusterSupport = clusterSupport;
	}

	@Override
	public void init() {
		// no-op
	}

	@Override
	public Object process(final Object object) throws StageException {
		// A null input also ends here, because instanceof is false for null.
		if (!(object instanceof Event)) {
			throw new StageException(this, "Input object is not of Event type");
		}
		final Event event = (Event) object;
		StageData stageData = new StageData();
		stageData.setEvent(event);
		// Without this component the returned StageData holds only the event, and its container
		// list stays null.
		if (event.getComponents().containsKey(CONTAINERS_KEY)) {
			final Map<String, String> containers = (HashMap) event
					.getComponents().get(CONTAINERS_KEY);
			final List<ContainerApmMap> apmMapping = new ArrayList<>();
			// Only the map keys are used, as host IDs. The mappings of all hosts go into one list,
			// so an entry returned for two hosts appears twice.
			for (final Map.Entry<String, String> container : containers.entrySet()) {
				final String hostId = container.getKey();
				apmMapping.addAll(clusterSupport.getApmMapping(hostId));
				log.debug("Found APM node mapping for hostId {}", hostId);
			}
			stageData.setContainerApms(apmMapping);
		}
		return stageData;
	}

	@Override
	public void release() {
		// no-op
	}

}

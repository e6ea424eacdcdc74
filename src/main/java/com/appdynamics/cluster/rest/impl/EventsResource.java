package com.appdynamics.cluster.rest.impl;

import com.appdynamics.cluster.pipeline.Feeder;
import com.appdynamics.cluster.rest.api.ClusterEventsApi;
import com.google.inject.Inject;

import io.swagger.model.Event;

import java.util.List;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

/**
 * Jersey resource to receive event POST requests. Event list is posted to feeder
 * queue, which passes events through configured pipeline for processing.
 */
@Slf4j
public class EventsResource implements ClusterEventsApi {
	private final Feeder feeder;

	@Inject
	public EventsResource(Feeder<Event> feeder) {
		this.feeder = feeder;
	}

	/**
	 * Each event is stamped with its arrival time. The count includes events the feeder drops
	 * because its queue is full.
	 */
	public void events(@Valid List<Event> listOfEvents) {
		// A null body is accepted and logs a count of 0.
		int count = 0;
		// Feed list of events into feeder
		if (listOfEvents != null) {
			for (Event event : listOfEvents) {
				log.info("event: {}", event.getName());
				feeder.feed(System.currentTimeMillis(), event);
				++count;
			}
		}
		String eventCount = "{ \"processed-events\": \"" + count + "\"}";
		log.info(eventCount);
	}
}

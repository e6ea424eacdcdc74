/*
 * Copies a list of in-memory events into the archive tables, then tells the in-memory store to
 * drop them. archive opens one handle and prepares one insert batch per archive table. It walks
 * the events once, and each insert helper adds that event's rows to its own batch, keyed by event
 * time and id. The batches run after the loop. The event ids reach markAsArchived only if the try
 * block completes without an exception, so a failed insert leaves the events in memory.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.logging.SLF4JLog;

public class EventDataArchiver {
	private static final String AFFECTED = "INSERT INTO eventdata_archive_affected (ts_min, event_id, entity_id, entity_type) VALUES (:ts, :id, :entity_id, :entity_type)";
	private static final String DETAILS = "INSERT INTO eventdata_archive_detail (ts_min, event_id, name, value) VALUES (:ts, :id, :name, :value)";
	private static final String CORRELATIONS = "INSERT INTO eventdata_archive_correlation_key (ts_min, event_id, key_type, key_value) VALUES (:ts, :id, :key_type, :key_value)";
	private static final String PROPERTIES = "INSERT INTO eventdata_archive_property (ts_min, event_id, name, long_value, string_value) VALUES (:ts, :id, :name, :long_value, :string_value)";
	private static final String EVENT_MIN = "INSERT INTO eventdata_archive_min (ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, sub_type, triggered_entity_type, triggered_entity_id, guid) VALUES (:ts, :id, :type, :severity, :summary, 0, 0, :end, :sub_type, :trig_type, :trig_id, :guid)";
	/**
	 * Maximum stored lengths: names are cut to 500 characters and detail values or string property
	 * values to 5000, so a 620-character name is stored as its first 500.
	 */
	private static final int COL_WIDTH_500 = 500;
	private static final int COL_WIDTH_5000 = 5000;
	
	private final DBI dbi;
		
	/**
	 * Every statement run through this DBI is logged via SLF4J.
	 */
	public EventDataArchiver(DataSource ds) {
		dbi = new DBI(ds);
		dbi.setSQLLog(new SLF4JLog());
	}
	
	public void archive(List<EventInternal> events) {
		// Gathers the archived event ids for the in-memory store; because it is a Set, a repeated
		// event id is passed only once.
		Set<Long> ids = new HashSet<Long>(events.size());
		try (Handle handle = dbi.open()) {
			PreparedBatch affected = handle.prepareBatch(AFFECTED);
			PreparedBatch details = handle.prepareBatch(DETAILS);
			PreparedBatch correlations = handle.prepareBatch(CORRELATIONS);
			PreparedBatch properties = handle.prepareBatch(PROPERTIES);
			PreparedBatch eventmin = handle.prepareBatch(EVENT_MIN);
			
			// Each event adds exactly one row to the min batch and zero or more rows to each of
			// the other four batches.
			for (EventInternal event : events) {
				ids.add(event.getId());
				insertAffected(affected, event);		
				insertDetails(details, event);
				insertCorrelations(correlations, event);
				insertProperties(properties, event);
				insertDataMin(eventmin, event);
			}

			// These three batches stay empty when no event has details, correlation keys or
			// properties, so each one is executed only when it holds rows.
			if (details.size() > 0) {
				details.execute();
			}
			if (correlations.size() > 0) {
				correlations.execute();
			}
			if (properties.size() > 0) {
				properties.execute();
			}

			affected.execute();
			eventmin.execute();
	
		}
		//remove events from memory now persisted in DB archive. 
		EventMemoryDataStore.getMemoryDataStore().markAsArchived(ids);
	}
	
	/**
	 * Adds one row per affected entity id, storing the entity type by its enum name; an event
	 * whose map holds one type with ids 1 and 2 yields two rows.
	 */
	private void insertAffected(PreparedBatch batch, EventInternal event) {
		for (Map.Entry<EntityType, Set<Long>> entry : event.getAffectedEntities().entrySet()) {
			for (Long id : entry.getValue()) {
				PreparedBatchPart part = batch.add();
				part.bind("ts", event.getEventTime());
				part.bind("id", event.getId());
				part.bind("entity_type", entry.getKey().name());
				part.bind("entity_id", id);
			}
		}

	}
	
	/**
	 * A null details map adds no rows. A null key or value is bound as null, and any other key or
	 * value is truncated to its column width.
	 */
	private void insertDetails(PreparedBatch batch, EventInternal event) {
		Map<String, String> details = event.getEventDetails();
		if (details != null) {
			for (Map.Entry<String, String> entry : details.entrySet()) {
				PreparedBatchPart part = batch.add();
				part.bind("ts", event.getEventTime());
				part.bind("id", event.getId());
				
				String key = entry.getKey();
				if (key != null) {
					key = key.substring(0, Math.min(COL_WIDTH_500, key.length()));
				}
				String value = entry.getValue();
				if (value != null) {
					value = value.substring(0, Math.min(COL_WIDTH_5000, value.length()));
				}
				part.bind("name", key);
				part.bind("value", value);
			}

		}
	}
	
	/**
	 * Adds one row for each correlation value under each correlation type, with the type stored by
	 * its enum name.
	 */
	private void insertCorrelations(PreparedBatch batch, EventInternal event) {
		for (Map.Entry<EventCorrelationType, Set<String>> entry : event.getCorrelationKeys().entrySet()) {
			for (String val : entry.getValue()) {
				PreparedBatchPart part = batch.add();
				part.bind("ts", event.getEventTime());
				part.bind("id", event.getId());
				part.bind("key_type", entry.getKey().name());
				part.bind("key_value", val);
			}
		}

	}

	
	/**
	 * Each property becomes one row. A Long value goes to long_value, and a String goes to
	 * string_value truncated to 5000 characters. A null value or any other type, such as an
	 * Integer, leaves both value columns null.
	 */
	private void insertProperties(PreparedBatch batch, EventInternal event) {
		Map<String, Object> properties = event.getEventProperties();
		if (properties != null) {
			for (Map.Entry<String, Object> prop : properties.entrySet()) {
				PreparedBatchPart part = batch.add();
				part.bind("ts", event.getEventTime());
				part.bind("id", event.getId());
				String key = prop.getKey();
				if (key != null) {
					key = key.substring(0, Math.min(COL_WIDTH_500, key.length()));
				}
				
				part.bind("name", key);
				String strVal = null;
				Long longVal = null;
				if (prop.getValue() != null) {
					if (prop.getValue() instanceof Long) {
						longVal = (Long)prop.getValue();
					}
					else if (prop.getValue() instanceof String) {
						strVal = (String)prop.getValue();
						strVal = strVal.substring(0, Math.min(COL_WIDTH_5000, strVal.length()));
					}
				}
				part.bind("long_value", longVal);
				part.bind("string_value", strVal);
			}
		}

	}
	
	/**
	 * Adds the single summary row for the event. The read and resolved flags are fixed at 0 by the
	 * SQL itself, and an event without a triggered entity stores null in both trig_type and
	 * trig_id.
	 */
	private void insertDataMin(PreparedBatch batch, EventInternal event) {
		PreparedBatchPart part = batch.add();
		part.bind("ts", event.getEventTime());
		part.bind("id", event.getId());
		part.bind("type", event.getEventType().name());
		part.bind("severity", event.getSeverity().name());
		part.bind("summary", event.getEventSummary());
		part.bind("end", event.getEndTime());
		part.bind("sub_type", event.getSubType());
		part.bind("guid", event.getGuid());
		String trigEntType = null;
		Long trigEntId = null;
		EntityDefinition trigEnt = event.getTriggeredEntity();
		if (trigEnt != null) {
			trigEntType = trigEnt.getEntityType().name();
			trigEntId = trigEnt.getEntityId();
		}
		part.bind("trig_type", trigEntType);
		part.bind("trig_id", trigEntId);

	}

}

/*
 * Builds a compact, hashable key that groups events by type, subtype, severity and the set of
 * affected entities, and tests that key against an event query filter. The three enums are stored
 * as small ordinals, which the getters turn back into constants. The affected entities become a
 * set of memory-efficient definitions, interned through the metadata cache when an injector is
 * available. equals and hashCode cover exactly those four parts, and matchesFilter combines the
 * static helpers, which treat a missing or empty filter list as matching everything.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.db.MetricDataCacheTestContext;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.cache.ImmutableOptimizedSet;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventSubType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.EventTypeCategoryConstants;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventCountKey implements Serializable {

	/**
	 * A short holds ordinals up to 32767 and a byte up to 127; validate checks each enum's size
	 * against these limits.
	 */
	private short eventTypeOrdinal;
	private byte eventSubTypeOrdinal;
	private byte notificationSeverityOrdinal;
	private Set<MemoryEfficientEntityDefinition> affectedEntities;

	/**
	 * Called only in test mode, so production constructors skip the three values() array copies
	 * per key.
	 */
	private static void validate() {
		if (EventType.values().length > Short.MAX_VALUE)
			throw new IllegalStateException("Change eventTypeOrdinal to int");
		
		if (EventSubType.values().length > Byte.MAX_VALUE)
			throw new IllegalStateException("Change eventSubTypeOrdinal to short");
		
		if (NotificationSeverity.values().length > Byte.MAX_VALUE)
			throw new IllegalStateException("Change notificationSeverityOrdinal to short");
	}
	
	public EventCountKey(EventInternal event) {

		// perform validations when in unit test mode
		// optimize for performance in production
		if (MetricDataCacheTestContext.testMode) {
			validate();
		}

		// Only ordinals are kept, so reordering an enum changes which constant a stored key
		// decodes to.
		eventTypeOrdinal = (short) event.getEventType().ordinal();

		// events may carry no valid subtype; those map to NULL_EVENT_SUBTYPE
		eventSubTypeOrdinal = (byte) (EventTypeCategoryConstants
				.isValidSubType(event.getSubType()) ? EventSubType.valueOf(
				event.getSubType()).ordinal() : EventSubType.NULL_EVENT_SUBTYPE
				.ordinal());
		notificationSeverityOrdinal = (byte) event.getSeverity().ordinal();
		affectedEntities = extractAffectedEntityDefinitions(event);
	}

	@Override
	public String toString() {
		final String TAB = "    ";

		// super.toString contributes the class name and identity hash, so two equal keys still
		// print differently.
		String retValue = "EventCountKey ( "
				+ super.toString() + TAB + "type:  = "
				+ this.getEventType() + TAB + "subtype: = "
				+ this.getEventSubType() + TAB + "severity: = "
				+ this.getSeverity() + TAB + "affected list: = ";

		for (IEntityDefinition def : affectedEntities) {
			retValue += def + TAB;
		}

		retValue += " )";

		return retValue;
	}

	@Override
	public int hashCode() {
		// Standard 17/37 combination: for type 3, subtype 0, severity 1 and entity-set hash h, the
		// result is ((17*37+3)*37+0)*37+1 = 865209, then 865209*37 + h = 32012733 + h.
		int result = 17;
		result = 37 * result + (int) eventTypeOrdinal;
		result = 37 * result + (int) eventSubTypeOrdinal;
		result = 37 * result + (int) notificationSeverityOrdinal;
		result = 37 * result + affectedEntities.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final EventCountKey other = (EventCountKey) obj;

		if (this.eventTypeOrdinal != other.eventTypeOrdinal) {
			return false;
		}
		if (this.eventSubTypeOrdinal != other.eventSubTypeOrdinal) {
			return false;
		}
		if (this.notificationSeverityOrdinal != other.notificationSeverityOrdinal) {
			return false;
		}
		if (!this.affectedEntities.equals(other.affectedEntities)) {
			return false;
		}
		return true;
	}

	/**
	 * All four criteria must pass and each empty criterion passes by itself, so a filter with
	 * nothing set matches every key.
	 */
	public boolean matchesFilter(EventQueryScope filter) {

		if (!match(filter.getEventTypesString(), this.getEventType().name())) {
			return false;
		}

		if (!match(filter.getSubTypes(), this.getEventSubType().name())) {
			return false;
		}

		if (!match(filter.getSeveritiesString(), this.getSeverity().name())) {
			return false;
		}

		// The filter's entities are converted afresh on every call; an empty result makes the
		// entity check pass.
		if (!this.matchAffectedEntities(toMemoryEfficientDefinitionsArray(filter.getAffectedEntities()))) {
			return false;
		}

		return true;
	}

	/**
	 * A null or empty definition list means no restriction by entity.
	 */
	public static boolean entitiesAlwaysMatch(Object[] definitions) {
		return definitions == null || definitions.length == 0;
	}
	
	public static MemoryEfficientEntityDefinition[] toMemoryEfficientDefinitionsArray(EntityDefinition[] definitions) {

		if (definitions == null || definitions.length == 0) {
			return new MemoryEfficientEntityDefinition[0];
		}

		MemoryEfficientEntityDefinition[] ret = new MemoryEfficientEntityDefinition[definitions.length];		
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new MemoryEfficientEntityDefinition(definitions[i].getEntityType(), definitions[i].getEntityId());
		}
		return ret;
	}
	
	/**
	 * Picks the cheapest set for the size: the shared empty set, a singleton or a HashSet.
	 * Duplicate definitions collapse into one entry, and the first two forms are immutable.
	 */
	public static Set<MemoryEfficientEntityDefinition> toMemoryEfficientDefinitionsSet(EntityDefinition[] definitions) {

		if (definitions == null || definitions.length == 0) {
			return Collections.emptySet();
		}

		if (definitions.length == 1) {
			return Collections.singleton(new MemoryEfficientEntityDefinition(definitions[0].getEntityType(), definitions[0].getEntityId()));
		}
		
		Set<MemoryEfficientEntityDefinition> ret = new HashSet<MemoryEfficientEntityDefinition>();
		for (EntityDefinition definition : definitions) {
			ret.add(new MemoryEfficientEntityDefinition(definition.getEntityType(), definition.getEntityId()));
		}
		return ret;
	}
	
	/**
	 * Matches when any one filter entity is affected, not all of them; filter {A, B} matches a key
	 * that affects only B.
	 */
	public boolean matchAffectedEntities(MemoryEfficientEntityDefinition[] filterDefs) {
		
		if (entitiesAlwaysMatch(filterDefs)) {
			return true;
		}
		
		for (MemoryEfficientEntityDefinition filterDef : filterDefs) {
			if (affectedEntities.contains(filterDef)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Matching is exact and case-sensitive against the enum name, and a null entry in
	 * filterStrings throws NullPointerException once it is reached.
	 */
	static boolean match(String[] filterStrings, String objString) {

		if (filterStrings == null || filterStrings.length == 0) {
			return true;
		}

		for (String filterString : filterStrings) {
			if (filterString.equals(objString)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each getter decodes through values(), which copies the enum array on every call.
	 */
	public EventType getEventType() {
		return EventType.values()[eventTypeOrdinal];
	}

	public EventSubType getEventSubType() {
		return EventSubType.values()[eventSubTypeOrdinal];
	}

	public NotificationSeverity getSeverity() {
		return NotificationSeverity.values()[notificationSeverityOrdinal];
	}

	private static Set<MemoryEfficientEntityDefinition> extractAffectedEntityDefinitions(EventInternal event) {

                // Without a configured injector the lookup throws IllegalStateException. That is
                // logged at FINE, and definitions are then built directly without interning.
                IMetadataCache entityCache = null;

		try {
			entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
		} catch (IllegalStateException happensDuringUnitTests) {
			Logger.getLogger(EventCountKey.class.getName()).log(Level.FINE, "", happensDuringUnitTests);
		}

		Map<EntityType, Set<Long>> map = event.getAffectedEntities();
		Set<MemoryEfficientEntityDefinition> defSet = new HashSet<MemoryEfficientEntityDefinition>();

		for (Map.Entry<EntityType, Set<Long>> entry : map.entrySet()) {
			for (Long eId : entry.getValue()) {
                                if (entityCache == null) {
                                    defSet.add(new MemoryEfficientEntityDefinition(entry.getKey(), eId));
                                } else {
                                    defSet.add(entityCache.internEntityDefinition(entry.getKey(), eId));
                                }
                        }
                }

                // The working HashSet is passed to ImmutableOptimizedSet.of, and the resulting set
                // is what equals, hashCode and matchAffectedEntities consult.
                return ImmutableOptimizedSet.of(defSet);
        }

}

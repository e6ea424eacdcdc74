/*
 * Builds sample platform events for tests and converts event items received from the cloud into
 * AgentEventData. The sample builders create agent, business transaction, machine and diagnostic
 * session events with two fixed detail entries, plus cloud browser, synthetic and mobile items
 * whose typed properties match what the converters read. Every converter first calls
 * convertEUMCloudEventDataToAgentEventData, which maps the type, copies the timestamp, turns the
 * typed properties into a map, derives the severity and sets the summary. The browser, mobile,
 * crash alert and synthetic variants then add type checks, required properties or derived fields
 * on top of that result.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClient;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventProperty;
import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EUMEventTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.eumcloud.EUMEventTypeMapper;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.DiagnosticSessionEventData;
import com.fenvetra.ee.events.MachineEventData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventInternalHelper {
    
    public static AgentEventData getFakeAgentEvent(long timeVal) {
        // The four-argument overload already sets the sample details; calling setFakeProps again
        // replaces them with a new map holding the same two entries.
        AgentEventData event = getFakeAgentEvent(timeVal, NotificationSeverity.WARN, EventType.DEADLOCK, null);
        EventInternalHelper.setFakeProps(event);
        return event;
    }
    
    public static AgentEventData getFakeAgentEvent(long timeVal, NotificationSeverity severity, EventType eventType, String eventSubType) {
        AgentEventData event = new AgentEventData(timeVal, severity, eventType, null, "This is the event Summary for agent event");
        event.setSubType(eventSubType);
        setFakeProps(event);
        return event;
    }

    //withBT and two error ids
    public static BTEventData getFakeBTEvent(long timeVal, long btId) {
        // Error ids 1 and 2 match the ADD_ID correlation keys "1" and "2" that getFakeEvents
        // builds for this event.
        BTEventData event = new BTEventData(timeVal, NotificationSeverity.WARN, EventType.BT_SLA_VIOLATION, null, "This is the event Summary for BT event" , btId);
        event.addErrorID(1);
        event.addErrorID(2);
        setFakeProps(event);
        return event;
    }
    
    public static BTEventData getFakeBTEvent(long timeVal, long btId, NotificationSeverity severity, EventType eventType) {
        BTEventData event = new BTEventData(timeVal, severity, eventType, null, "This is the event Summary for BT event" , btId);
        event.addErrorID(1);
        event.addErrorID(2);
        setFakeProps(event);
        return event;
    }
    
    public static MachineEventData getFakeMachineEvent(long timeVal, long machineId) {
        MachineEventData event = new MachineEventData(timeVal, NotificationSeverity.WARN, EventType.APPLICATION_ERROR, null, "This is the event Summary for Machine event" , machineId);
        setFakeProps(event);
        return event;
    }
    
    public static MachineEventData getFakeMachineEvent(long timeVal, long machineId, NotificationSeverity severity, EventType eventType) {
        MachineEventData event = new MachineEventData(timeVal, severity, eventType, null, "This is the event Summary for Machine event" , machineId);
        setFakeProps(event);
        return event;
    }

    public static DiagnosticSessionEventData getFakeDiagSession(long timeVal, long btId, long machineId) {
        // The end time is 500 after the start, the single business transaction id is wrapped in a
        // one-element array, and the affected entity is the given machine instance.
        DiagnosticSessionEventData event = new DiagnosticSessionEventData(timeVal, NotificationSeverity.WARN, EventType.DIAGNOSTIC_SESSION, "This is the event Summary for diag event", new long[]{btId}, timeVal + 500, "3523", "SLOW_DIAGNOSTIC_SESSION", new EntityDefinition(EntityType.MACHINE_INSTANCE, machineId));
        setFakeProps(event);
        return event;        
    }

    /**
     * Builds a browser snapshot item whose properties are all typed STRING or LONG, so
     * convertEventPropertiesOrException accepts every one of them. Its "CRITICAL" severity becomes
     * NotificationSeverity.ERROR once converted, and the two LONG timings "123" and "124" are
     * parsed into Long values.
     */
    public static EUMCloudEventDataItem getFakeEUMCloudBrowserEventData(long timestamp,
            Long sampleBtId, String samplePageName, String samplePageType) {
        EUMCloudEventDataItem event = new EUMCloudEventDataItem();
        event.setEventType("BROWSER_SNAPSHOT");
        event.setTimestamp(timestamp);
        List<EUMCloudEventProperty> list = new ArrayList<EUMCloudEventProperty>();
        list.add(new EUMCloudEventProperty("event.severity", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "CRITICAL"));
        list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.END_USER_TIME, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_LONG, "123"));
        list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.FRONT_END_TIME, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_LONG, "124"));
        list.add(new EUMCloudEventProperty("event.summary", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "Some summary"));
        // The business transaction entry is added only for a non-null id; its value is a single
        // space followed by the serialized one-element array.
        if (sampleBtId != null) {
        	list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.BT_DATA, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING,
                                               " " + RESTClient.serializeArray(new EUMCloudEventBTData[] {new EUMCloudEventBTData(Long.toString(sampleBtId), 123L, 100L)})));
        }
        // Page name and page type are added together or not at all: if either argument is null,
        // both are left out.
        if (samplePageName != null && samplePageType != null) {
        	list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.PAGE_NAME, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, samplePageName));
        	list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.PAGE_TYPE, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, samplePageType));
        }
        event.setEventProperties(list.toArray(new EUMCloudEventProperty[0]));
        return event;
    }

    /**
     * Holds only severity and summary, with no measurement or schedule id property, so
     * validateSynthPropertiesIfAny rejects it if its type counts as synthetic.
     */
    public static EUMCloudEventDataItem getFakeEUMCloudSyntheticBrowserEventData(long timestamp) {
        EUMCloudEventDataItem event = new EUMCloudEventDataItem();
        event.setEventType("SYNTHETIC_BROWSER_SNAPSHOT");
        event.setTimestamp(timestamp);
        List<EUMCloudEventProperty> list = new ArrayList<EUMCloudEventProperty>();
        list.add(new EUMCloudEventProperty("event.severity", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "CRITICAL"));
        list.add(new EUMCloudEventProperty("event.summary", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "Some summary"));
        event.setEventProperties(list.toArray(new EUMCloudEventProperty[0]));
        return event;
    }

    /**
     * Unlike the browser builder, this one always adds the business transaction entry with a fixed
     * id, and it stores each network and platform argument as given, so a null argument becomes a
     * property with a null value.
     */
    public static EUMCloudEventDataItem getFakeEUMCloudMobileEventData(
            long timestamp,
            String eumCloudEventTypeString,
            String networkRequestName,
            String networkRequestUrl,
            String networkRequestType,
            String platform) {

    	EUMCloudEventDataItem event = new EUMCloudEventDataItem();
        event.setEventType(eumCloudEventTypeString);
        event.setTimestamp(timestamp);
        List<EUMCloudEventProperty> list = new ArrayList<EUMCloudEventProperty>();
        list.add(new EUMCloudEventProperty("event.severity", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "CRITICAL"));
        list.add(new EUMCloudEventProperty("event.summary", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, "Some summary"));
        list.add(new EUMCloudEventProperty("Network Request Name", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, networkRequestName));
        list.add(new EUMCloudEventProperty("Network Request URL", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, networkRequestUrl));
        list.add(new EUMCloudEventProperty("platform", EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING, platform));
        list.add(new EUMCloudEventProperty(EUMCloudBrowserEventConstants.BT_DATA, EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING,
                                           " " + RESTClient.serializeArray(new EUMCloudEventBTData[] {new EUMCloudEventBTData(Long.toString(47585), 123L, 100L)})));
        event.setEventProperties(list.toArray(new EUMCloudEventProperty[0]));
        return event;
    }
    
    /**
     * Returns three events with ids startId, startId + 1 and startId + 2, in agent, business
     * transaction, machine order. For example, a startId of 100 gives ids 100, 101 and 102.
     */
    public static EventInternal[] getFakeEvents(long nodeId, long compId, long appId, long machineId, long btId, long timeVal, long startId){
        
        AgentEventData ev1 = getFakeAgentEvent(timeVal);
        EventInternal evInternal1 = new EventInternal();
        evInternal1.setId(startId);
        evInternal1.fromAgentEventData(ev1, getFakeAffectedMap(nodeId, compId, appId, machineId), null);
        
        BTEventData ev2 = getFakeBTEvent(timeVal, btId);
        Map<EntityType, Set<Long>> affectedMap2 = getFakeAffectedMap(nodeId, compId, appId, machineId);
        // The business transaction key gets its own mutable HashSet, because the other sets in
        // this map are immutable singletons that cannot be added to.
        affectedMap2.put(EntityType.BUSINESS_TRANSACTION, new HashSet<Long>());
        affectedMap2.get(EntityType.BUSINESS_TRANSACTION).add(btId);
        Set<Long> errorIds = new HashSet<Long>();
        errorIds.add((long) 1);
        errorIds.add((long) 2);
        
        EventInternal evInternal2 = new EventInternal();
        evInternal2.setId(startId + 1L);
        evInternal2.fromAgentEventData(ev2, affectedMap2, getFakeCorrelationKeyMap(errorIds));
        
        MachineEventData ev3 = getFakeMachineEvent(timeVal, machineId);
        Map<EntityType, Set<Long>> affectedMap3 = getFakeAffectedMap(nodeId, compId, appId, machineId);
        // The machine entry is replaced by a new HashSet holding the event's own machine id. This
        // key is present even when machineId is 0, although getFakeAffectedMap leaves that entry
        // out for a zero id.
        affectedMap3.remove(EntityType.MACHINE_INSTANCE);
        affectedMap3.put(EntityType.MACHINE_INSTANCE, new HashSet<Long>());
        affectedMap3.get(EntityType.MACHINE_INSTANCE).add(ev3.getMachineID());
        EventInternal evInternal3 = new EventInternal();
        evInternal3.setId(startId + 2L);
        evInternal3.fromAgentEventData(ev3, affectedMap3, null);
        
        return new EventInternal[]{evInternal1, evInternal2, evInternal3};
    }
    
    public static void setFakeProps(AgentEventData event){
        Map<String, String> eventDetails = new HashMap<String, String>();
        eventDetails.put("prop1","this is the detail for prop1");
        eventDetails.put("prop2","this is the detail for prop2");
        event.setEventDetails(eventDetails);
    }
    
    /**
     * Each non-zero id becomes an immutable one-element set under its entity type, and zero ids
     * are skipped. For example, (5, 0, 7, 0) gives {APPLICATION_COMPONENT_NODE: {5}, APPLICATION:
     * {7}}. Callers that want to grow a set must put a new one in its place.
     */
    public static Map<EntityType, Set<Long>> getFakeAffectedMap(long nodeId, long compId, long appId, long machineId){
        Map<EntityType, Set<Long>> entityMap = new HashMap<EntityType, Set<Long>>();
        if(machineId != 0){
            Set<Long> machineIdSet = Collections.singleton(machineId);
            entityMap.put(EntityType.MACHINE_INSTANCE, machineIdSet);
        }
        if(appId != 0){
            Set<Long> appIdSet = Collections.singleton(appId);
            entityMap.put(EntityType.APPLICATION, appIdSet);
        }
        if(compId != 0){
            Set<Long> compIdSet = Collections.singleton(compId);
            entityMap.put(EntityType.APPLICATION_COMPONENT, compIdSet);
        }
        if(nodeId != 0){
            Set<Long> nodeIdSet = Collections.singleton(nodeId);
            entityMap.put(EntityType.APPLICATION_COMPONENT_NODE, nodeIdSet);
        }

        return entityMap;
    }
    
    /**
     * A null input gives an empty map, while an empty set gives ADD_ID mapped to an empty set.
     * Null elements are skipped. For example, {1, 2} becomes {ADD_ID: {"1", "2"}}.
     */
    public static Map<EventCorrelationType, Set<String>> getFakeCorrelationKeyMap(Set<Long> errorIds){
        Map<EventCorrelationType, Set<String>> map = new HashMap<EventCorrelationType, Set<String>>();
        
        if(errorIds != null) {
            Set<String> addIdsSet = new HashSet<String>();
            for (Long id : errorIds) {
                if(id != null) {
                    addIdsSet.add(String.valueOf(id));
                }

            }
            map.put(EventCorrelationType.ADD_ID, addIdsSet);
        }

       return map;
    }

	public static AgentEventData convertEUMCloudEventDataToAgentEventData(
			EUMCloudEventDataItem event) throws Exception {
		AgentEventData ed = new AgentEventData();
		// The type is set before the severity is derived, and the properties are converted before
		// the severity, because deriveEventSeverityOrException reads "event.severity" from the
		// converted property map.
		ed.setType(EUMEventTypeMapper.getPlatformEventTypeOrDie(event.getEventType()));
		ed.setTimestamp(event.getTimestamp());
		ed.setEventProperties(convertEventPropertiesOrException(event.getEventProperties()));
		ed.setNotificationSeverity(deriveEventSeverityOrException(ed));
        // A missing summary is not an error here: the summary set by the AgentEventData
        // no-argument constructor is left unchanged.
        Optional<String> eventSummary = getStringProperty(ed, "event.summary");
        if (eventSummary.isPresent()) {
            ed.setSummary(eventSummary.get());
		}
		return ed;
	}

    /**
     * Reads the "event.severity" property, which must be present and must be a String. The match
     * is case-sensitive: CRITICAL maps to ERROR, INFO to INFO and WARNING to WARN, and any other
     * text throws IllegalArgumentException. For example, "critical" in lower case is rejected.
     */
    private static NotificationSeverity deriveEventSeverityOrException(AgentEventData ed) throws Exception {
        String severityStr = (String) ed.getEventProperties().get("event.severity");
        if (severityStr.equals("CRITICAL")) {
            return NotificationSeverity.ERROR;
        } else if (severityStr.equals("INFO")) {
            return NotificationSeverity.INFO;
        } else if (severityStr.equals("WARNING")) {
            return NotificationSeverity.WARN;
        } else {
            throw new IllegalArgumentException("Invalid severity: " + severityStr);
        }
    }

    /**
     * Absent means the key is missing or its value is null. The cast throws ClassCastException
     * when the stored value is a Long, such as a LONG-typed property.
     */
    public static Optional<String> getStringProperty(AgentEventData ed, String propFieldName) throws Exception {
        String id = (String) ed.getEventProperties().get(propFieldName);
        if (id == null) {
            return Optional.absent();
        } else {
            return Optional.of(id);
        }
    }

	/**
	 * STRING values are stored as text and LONG values are parsed with Long.parseLong, which
	 * throws NumberFormatException on text that is not a number. If a name repeats, the later
	 * value overwrites the earlier one. For example, a LONG property with value "124" is stored as
	 * 124L.
	 */
	private static HashMap<String, Object> convertEventPropertiesOrException(
			EUMCloudEventProperty[] eventProperties) throws Exception {
		HashMap<String, Object> result = new HashMap<>();
		for (EUMCloudEventProperty property : eventProperties) {
			if (property.getType().equals(EUMCloudEventConstants.EVENT_PROPERTY_TYPE_STRING)) {
				result.put(property.getName(), property.getValue());
			} else if (property.getType().equals(EUMCloudEventConstants.EVENT_PROPERTY_TYPE_LONG)) {
				result.put(property.getName(), Long.parseLong(property.getValue()));
			} else {
				throw new IllegalArgumentException("Invalid property type: " + property.getType());
			}
		}
		return result;
	}
	
    /**
     * Scans the raw item's properties by exact, case-sensitive name and returns the first match,
     * even if its value is null; it throws only when no property has that name.
     */
    public static String getStringPropertyOrException(
            EUMCloudEventDataItem event, String propName) throws Exception {
        for (EUMCloudEventProperty property : event.getEventProperties()) {
            if (propName.equals(property.getName())) {
                return property.getValue();
            }
        }
        throw new IllegalArgumentException("No value found for: " + propName);
    }

    /**
     * Unlike the item overload, this one treats a null value the same as a missing key and throws
     * for both.
     */
    public static String getStringPropertyOrException(
            AgentEventData ed, String propName) throws Exception {
        String id = (String) ed.getEventProperties().get(propName);
        if (id == null) {
            throw new IllegalArgumentException("No value found for: " + propName);
        } else {
            return id;
        }
    }

    public static AgentEventData convertEUMCloudMobileEventDataToAgentEventData(
            EUMCloudEventDataItem mobileEventData) throws Exception {
        // The type check runs only after the full general conversion, so bad severity or property
        // types fail before a wrong type is reported.
        AgentEventData ed = convertEUMCloudEventDataToAgentEventData(mobileEventData);
        validateIsMobileSnapshot(ed);
        return ed;
    }

    private static void validateIsMobileSnapshot(AgentEventData ed)
            throws Exception {
        EUMEventTypeHelper.validateEventTypeOrDie(ed.getType(), EUMEventTypeHelper.getAllMobileEventTypes());
    }

    public static AgentEventData convertEUMCloudCrashAlertEventDataToAgentEventData(
            EUMCloudEventDataItem crashAlertEventData) throws Exception {
        // Whatever summary the general conversion set from "event.summary" is overwritten by the
        // summary built from the crash properties.
        AgentEventData ed = convertEUMCloudMobileEventDataToAgentEventData(crashAlertEventData);
        ed.setSummary(getCrashAlertEventSummary(crashAlertEventData));
        return ed;
    }

    /**
     * The summary has the form:
     * shortAppName (platform) version has crashed at "location" for threshold time(s).
     */
    private static String getCrashAlertEventSummary(
            EUMCloudEventDataItem crashAlertEventData) {
        String mobileAppName = null;
        String mobileAppVersion = null;
        String crashLocation = null;
        String threshold = null;
        String platform = null;
        
        // extract data
        
        EUMCloudEventProperty[] eventProperties = crashAlertEventData.getEventProperties();
        if (eventProperties != null) {
            // Names are matched ignoring case, and a later property with the same name overwrites
            // an earlier one.
            for (EUMCloudEventProperty eventProperty : eventProperties) {
                if (EUMCloudMobileEventConstants.MOBILE_APP_NAME.equalsIgnoreCase(eventProperty.getName())) {
                    mobileAppName = eventProperty.getValue();
                } else if (EUMCloudMobileEventConstants.MOBILE_APP_VERSION.equalsIgnoreCase(eventProperty.getName())) {
                    mobileAppVersion = eventProperty.getValue();
                } else if ("location".equalsIgnoreCase(eventProperty.getName())) {
                    crashLocation = eventProperty.getValue();
                } else if ("threshold".equalsIgnoreCase(eventProperty.getName())) {
                    threshold = eventProperty.getValue();
                } else if ("platform".equalsIgnoreCase(eventProperty.getName())) {
                    platform = eventProperty.getValue();
                }
            }
        }
        
        // remove "com.xyz." from the full app name
        String shortName = mobileAppName;
        if (mobileAppName != null) {
            // Keeps the text after the last dot, so "com.xyz.MyApp" becomes "MyApp"; a name with
            // no dot is kept as it is.
            int index = mobileAppName.lastIndexOf(".");
            if (index != -1) {
                shortName = mobileAppName.substring(index + 1);
            }
        }
        
        // handle singular/plural
        String timeStr = Integer.valueOf(threshold) > 1 ? " times." : " time.";

        // Example: MyApp, iOS, 2.1, location main and threshold 3 give: MyApp (iOS) 2.1 has
        // crashed at "main" for 3 times.
        StringBuilder summarySb = new StringBuilder();
        summarySb.append(shortName);
        summarySb.append(" (" + platform + ")");
        summarySb.append(" " + mobileAppVersion);
        summarySb.append(" has crashed at \"" + crashLocation + "\"");
        summarySb.append(" for " + threshold + timeStr);
        
        return summarySb.toString();

    }

    public static AgentEventData convertEUMCloudBrowserEventDataToAgentEventData(
		      EUMCloudEventDataItem browserEventData) throws Exception {
		AgentEventData ed = convertEUMCloudEventDataToAgentEventData(browserEventData);
		// The type must be a browser snapshot type before the synthetic check runs, and that check
		// does nothing for non-synthetic types.
		validateIsBrowserSnapshot(ed);
        validateSynthPropertiesIfAny(ed);
		return ed;
	}

    /**
     * For a synthetic type, the measurement id is checked before the schedule id, so an item
     * missing both reports the measurement id.
     */
    private static void validateSynthPropertiesIfAny(AgentEventData ed) {
        if (!EUMEventTypeHelper.isSynthetic(ed.getType())) {
            return;
        }
        if (!hasSynthMeasurementId(ed)) {
            throw new IllegalArgumentException("Synthetic measurement ID not present in the snapshot");
        }
        if (!hasScheduledMeasurementId(ed)) {
            throw new IllegalArgumentException("Synthetic schedule ID not present in the snapshot");
        }
    }

    private static void validateIsBrowserSnapshot(AgentEventData ed) throws Exception {
        EUMEventTypeHelper.validateEventTypeOrDie(ed.getType(), EUMEventTypeHelper.getBrowserSnapshotEventTypes());

    }

    public static AgentEventData convertEUMCloudSynthEventDataToAgentEventData(
            EUMCloudEventDataItem synthEventData, long addId) throws Exception {
        // No browser or synthetic type check is done here. The item must carry "event.id" and
        // "event.summary" as String values, or getStringPropertyOrException throws.
        AgentEventData ed = convertEUMCloudEventDataToAgentEventData(synthEventData);
        // The triggered entity is application diagnostic data whose id is the caller's addId.
        ed.setTriggeredEntity(new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, addId));
        ed.setGuid(getStringPropertyOrException(ed, "event.id"));
        ed.setSummary(getStringPropertyOrException(ed, "event.summary"));

        // The correlation id is optional and is added as a CORRELATION_GUID only when present.
        Optional<String> correlationId = getStringProperty(ed, "event.correlationId");
        if (correlationId.isPresent()) {
            ed.addCorrelationID(correlationId.get(), EventCorrelationType.CORRELATION_GUID);
        }

        return ed;
    }

    /**
     * The type must be synthetic. A missing measurement id is filled in from the caller's id,
     * while an id already on the item must equal it exactly. For example, a caller id "m1" with no
     * property stores "m1", and a property of "m2" is rejected.
     */
    public static AgentEventData makeSyntheticAgentEventData(
            EUMCloudEventDataItem item, EUMCloudSynthMeasurementId measurementId)
            throws Exception {
        AgentEventData ed = convertEUMCloudEventDataToAgentEventData(item);
        validateIsSynthetic(item, ed);
        if (!hasSynthMeasurementId(ed)) {
            inscribeSyntheticMeasurementId(measurementId, ed);
        } else {
            validateSynthMeasurementIds(measurementId, ed);
        }

        return ed;
    }

    /**
     * If the 2 IDs are not identical then IAE is thrown.
     */
    private static void validateSynthMeasurementIds(
            EUMCloudSynthMeasurementId expectedMeasurementId, AgentEventData ed) {
        // A missing property gives null here, but that case does not reach this check because
        // makeSyntheticAgentEventData calls it only when the key exists.
        String inRequestMeasurementId = (String) ed.getEventProperties().get(
                EUMCloudEventConstants.SYNTH_MEASUREMENT_ID);
        if (!expectedMeasurementId.getId().equals(inRequestMeasurementId)) {
            throw new IllegalArgumentException(String.format("Controller's internal measurement ID {%s} doesn't match with the one sent by cloud {%s}", expectedMeasurementId.getId(), inRequestMeasurementId));
        }
    }

    private static void inscribeSyntheticMeasurementId(
            EUMCloudSynthMeasurementId measurementId, AgentEventData ed) {
        // Writes into the map returned by getEventProperties, so afterwards hasSynthMeasurementId
        // reports true for this event.
        ed.getEventProperties().put(EUMCloudEventConstants.SYNTH_MEASUREMENT_ID, measurementId.getId());
    }

    private static void validateIsSynthetic(EUMCloudEventDataItem item,
            AgentEventData ed) {
        if (!EUMEventTypeHelper.isSynthetic(ed.getType())) {
            // The message quotes the raw cloud type string from the item, not the mapped platform
            // type that was tested.
            throw new IllegalArgumentException("Synthetic event expected, received eventType=" + item.getEventType());
        }
    }

    /**
     * Package-private and shared by the browser check and the synthetic builder; it tests only
     * that the key is present, so a key whose value is null still counts.
     */
    static boolean hasSynthMeasurementId(AgentEventData ed) {
        return ed.getEventProperties().containsKey(EUMCloudEventConstants.SYNTH_MEASUREMENT_ID);
    }

    /**
     * Like hasSynthMeasurementId, this tests only that the key is present, not what its value is.
     */
    private static boolean hasScheduledMeasurementId(AgentEventData ed) {
        return ed.getEventProperties().containsKey(EUMCloudEventConstants.SYNTH_SCHEDULE_ID);
    }
}

/*
 * Turns an internal event plus an account record into a protobuf processed packet.
 * getProcessedPacket builds the upload header (request context, receive time, node and machine
 * ids) from both inputs. getProcessedEvent maps the event's fields, entity maps, correlation keys,
 * details, properties and comments into the event body. The class holds no per-call state, which
 * suits its Guice singleton scope.
 */
package com.appdynamics.events.dis.util;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.User;
import com.appdynamics.dis.events.metadata.AffectedEntities;
import com.appdynamics.dis.events.metadata.CorrelationKeys;
import com.appdynamics.dis.events.metadata.EntityDefinition;
import com.appdynamics.dis.events.metadata.EntityIds;
import com.appdynamics.dis.events.metadata.EventDetails;
import com.appdynamics.dis.events.metadata.EventProperties;
import com.appdynamics.dis.events.metadata.Severity;
import com.appdynamics.dis.events.metadata.Strings;
import com.appdynamics.dis.events.metadata.UserComment;
import com.appdynamics.dis.events.metadata.eventtype.Eventtype;
import com.appdynamics.dis.events.packets.ProcessedEvent;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.request.UploadMetadata;
import com.appdynamics.dis.events.utils.EntityDefinitionConverter;
import com.appdynamics.dis.events.utils.EventDetailsConverter;
import com.appdynamics.dis.events.utils.EventPropertiesConverter;
import com.appdynamics.dis.events.utils.UserCommentConverter;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.List;
import java.util.stream.Collectors;

@Singleton
public class EventDataConverter {
    /**
     * Name put on the synthetic user, with id 0, to whom every packet's request context is
     * attributed.
     */
    private static final String USER_CONTROLLER = "Controller";

    /**
     * Both the event and the account in eventsData must be set. Diagnostics are always off, and
     * the user is always the fixed controller user.
     */
    public ProcessedPacket getProcessedPacket(EventInternalData eventsData) {
        EventInternal eventInternal = eventsData.getEventInternal();
        AccountProto.Account account = eventsData.getAccount();

        // The user's account id and the account id both narrow the long account id to int. The
        // account key and access key are taken straight from the account record.
        RequestContext requestContext = RequestContext.newBuilder()
                .setUser(User.newBuilder()
                        .setAccountId(new Long(account.getId()).intValue())
                        .setId(0)
                        .setName(USER_CONTROLLER)
                        .build())
                .setAccount(Account.newBuilder()
                        .setAccountKey(account.getKey())
                        .setId((int) account.getId())
                        .setGlobalAccountName(account.getGlobalAccountName())
                        .setName(account.getDisplayName())
                        .build())
                .setAccessKey(account.getAccessKey())
                .setDiagnosticsEnabled(false)
                .build();

        // Only the first id in the node entry's collection is used, so the collection must be
        // non-empty and that id must parse as an int, or parseInt throws NumberFormatException. A
        // missing node entry gives 0; for example, a collection holding 42 yields nodeId 42.
        int nodeId = (eventInternal.getAffectedEntities().get(EntityType.APPLICATION_COMPONENT_NODE) != null) ?
                Integer.parseInt(eventInternal.getAffectedEntities().get(EntityType.APPLICATION_COMPONENT_NODE).toArray()[0].toString()) : 0;
        // The machine id follows the same rule: the first entry is parsed as an int, and 0 is used
        // when the event has no machine entity.
        int machineId = (eventInternal.getAffectedEntities().get(EntityType.MACHINE_INSTANCE) != null) ?
                Integer.parseInt(eventInternal.getAffectedEntities().get(EntityType.MACHINE_INSTANCE).toArray()[0].toString()) : 0;

        // The event time is used as the receive timestamp, so the header carries when the event
        // happened.
        UploadMetadata uploadMetadata = UploadMetadata.newBuilder()
                .setReceiveTimeStamp(eventInternal.getEventTime())
                .setNodeId(nodeId)
                .setMachineId(machineId)
                .setAccountKey(account.getKey())
                .setRequestContext(requestContext)
                .build();

        ProcessedEvent processedEvent = getProcessedEvent(eventInternal);

        return ProcessedPacket.newBuilder()
                .setHeader(uploadMetadata)
                .setEvent(processedEvent)
                .build();
    }

    private ProcessedEvent getProcessedEvent(EventInternal eventInternal) {
        // Each entity-type key becomes its enum constant name, such as APPLICATION_COMPONENT_NODE,
        // mapped to an EntityIds message holding every id of that type. Because the keys are enum
        // constants, toMap sees no duplicate keys.
        AffectedEntities affectedEntities = AffectedEntities.newBuilder().putAllEntries(eventInternal.getAffectedEntities().entrySet().stream()
                .collect(Collectors.toMap(
                        e -> e.getKey().name(),
                        e -> EntityIds.newBuilder().addAllEntityids(e.getValue()).build()
                ))).build();

        // Correlation keys are flattened the same way: each key's name maps to a Strings message
        // of its values.
        CorrelationKeys correlationKeys = CorrelationKeys.newBuilder().putAllEntries(eventInternal.getCorrelationKeys().entrySet().stream()
                .collect(Collectors.toMap(
                        e -> e.getKey().name(),
                        e -> Strings.newBuilder().addAllStrings(e.getValue()).build()
                ))).build();

        EventDetails eventDetails = EventDetailsConverter.map(eventInternal.getEventDetails());

        EventProperties eventProperties = EventPropertiesConverter.map(eventInternal.getEventProperties());

        List<UserComment> comments = eventInternal.getUserComments().stream()
                .map(UserCommentConverter::map)
                .collect(Collectors.toList());

        // Event type and severity are converted by constant name, so valueOf throws
        // IllegalArgumentException for any internal value without a same-named protobuf constant.
        // Nullable strings go through nullToEmpty, and a null triggered entity becomes the default
        // EntityDefinition, because protobuf builder setters reject null.
        return ProcessedEvent.newBuilder()
                .setId(eventInternal.getId())
                .setEventType(Eventtype.EventType.valueOf(eventInternal.getEventType().name()))
                .setEventTime(eventInternal.getEventTime())
                .setSeverity(Severity.valueOf(eventInternal.getSeverity().name()))
                .setSummary(com.google.common.base.Strings.nullToEmpty(eventInternal.getEventSummary()))
                .setArchived(eventInternal.isArchived())
                .setEndTime(eventInternal.getEndTime())
                .setGuid(com.google.common.base.Strings.nullToEmpty(eventInternal.getGuid()))
                .setSubType(com.google.common.base.Strings.nullToEmpty(eventInternal.getSubType()))
                .setTriggeredEntity((eventInternal.getTriggeredEntity() != null) ?
                        EntityDefinitionConverter.map(eventInternal.getTriggeredEntity()) :
                        EntityDefinition.getDefaultInstance())
                .setEventDetails(eventDetails)
                .setAffectedEntities(affectedEntities)
                .setCorrelationKeys(correlationKeys)
                .setEventProperties(eventProperties)
                .addAllUserComments(comments)
                .build();
    }
}

/*
 * Describes one event of a target as listed by the events endpoint. It records when the event
 * happened, which machine it ran on, the HTTP status, the response time and size, a summary and a
 * severity.
 */
package com.appdynamics.sim.controller.rest.sam.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"eventId", "machineId", "targetId", "timestamp", "statusCode", "responseTimeMs", "responseSizeBytes", "summary", "notificationSeverity"})}))
public class SamEventDto {
    private long eventId;
    private long machineId;
    private long targetId;
    // NonNull makes the all-args constructor and the setters for timestamp and summary throw
    // NullPointerException on null; notificationSeverity has no such check and may be null.
    @NonNull private Date timestamp;
    private int statusCode;
    private long responseTimeMs;
    private long responseSizeBytes;
    @NonNull private String summary;
    private NotificationSeverity notificationSeverity;
}

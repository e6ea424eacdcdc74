/*
 * Immutable outcome of one job run for a configuration id: a report window bounded by two long
 * times, a status and a message.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.job;


import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class SlmJobHistory {

    String configId;
    long reportStartTime;
    long reportEndTime;
    SlmJobStatus status;
    String message;

    public enum SlmJobStatus {
        WAITING, SUCCESS, ERROR
    }
}

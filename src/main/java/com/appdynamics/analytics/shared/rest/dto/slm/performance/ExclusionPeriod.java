/*
 * Immutable exclusion period whose uid, dtStart, duration and rrule are all held as strings;
 * nothing here parses or checks them.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.performance;


import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class ExclusionPeriod {

    String uid;
    String dtStart;
    String duration;
    String rrule;
}

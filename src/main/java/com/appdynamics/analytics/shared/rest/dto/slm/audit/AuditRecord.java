/*
 * Immutable audit entry: the list of operations applied, the creation time, the creator id and a
 * version number.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.audit;

import java.util.List;

import org.joda.time.DateTime;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class AuditRecord {

    List<AuditOperation> auditOperations;
    DateTime creationTime;
    Long createdBy;
    Long version;
}

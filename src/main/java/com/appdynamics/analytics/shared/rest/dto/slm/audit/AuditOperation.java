/*
 * One change inside an audit record: the operation kind, the path it touched, and the values
 * before and after. It is immutable, and every field is null after the no-argument constructor.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.audit;


import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class AuditOperation {

    OperationType type;
    String path;
    String previousValue;
    String currentValue;

    public enum OperationType {
        ADD, REMOVE, REPLACE, MOVE, COPY, TEST
    }
}

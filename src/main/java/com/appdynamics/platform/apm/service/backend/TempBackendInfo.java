/*
 * Immutable holder for one backend query row, built only through createFromDbArray, which reads a
 * fixed column order and uses a flag to decide whether column 1 is a destination component id or a
 * destination application id. Lombok's @Data generates getters, equals, hashCode and toString over
 * all six fields, and no setters because every field is final.
 */
package com.appdynamics.platform.apm.service.backend;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import lombok.Data;

@Data
public class TempBackendInfo
{
    private final Long destinationComponentId;
    private final Long destinationApplicationId;
    private final Long unresolvedBackendId;
    private final TransactionExitPointType exitPointType;
    private final String exitPointSubtype;
    private final String identifierProperties;

    /**
     * Expects at least five columns: backend id, destination id, exit point type, subtype and
     * identifier properties; a column of another type throws ClassCastException. With the flag
     * true, a row whose column 1 is 42 yields destinationApplicationId 42 and
     * destinationComponentId null.
     */
    public static TempBackendInfo createFromDbArray(final Object[] dbRow, final boolean isResolvedToOtherApp)
    {
        Long destinationComponentId = null;
        Long destinationApplicationId = null;
        Long unresolvedBackendId = (Long) dbRow[0];
        TransactionExitPointType exitPointType = (TransactionExitPointType) dbRow[2];
        String exitPointSubtype = (String) dbRow[3];
        String identifierProperties = (String) dbRow[4];
        // What this essentially means that destination id for inter-app calls can only be
        // the Application id.
        if (isResolvedToOtherApp) {
            destinationApplicationId = (Long) dbRow[1];
        }
        else {
            destinationComponentId = (Long) dbRow[1];
        }

        return new TempBackendInfo(destinationComponentId,
                                   destinationApplicationId,
                                   unresolvedBackendId,
                                   exitPointType,
                                   exitPointSubtype,
                                   identifierProperties);
    }

    private TempBackendInfo(final Long destinationComponentId,
                            final Long destinationApplicationId,
                            final Long unresolvedBackendId,
                            final TransactionExitPointType exitPointType,
                            final String exitPointSubtype,
                            final String identifierProperties)
    {
        this.destinationComponentId = destinationComponentId;
        this.destinationApplicationId = destinationApplicationId;
        this.unresolvedBackendId = unresolvedBackendId;
        this.exitPointType = exitPointType;
        this.exitPointSubtype = exitPointSubtype;
        this.identifierProperties = identifierProperties;
    }

    /**
     * Derived from which destination field was filled, so it returns false for an inter-app row
     * whose column 1 was null.
     */
    boolean isResolvedToOtherApp()
    {
        return destinationApplicationId != null;
    }
}

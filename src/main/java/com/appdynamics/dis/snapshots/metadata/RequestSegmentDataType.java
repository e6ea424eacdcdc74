/*
 * Request segment data kinds, including the parent snapshot mapping.
 */
package com.appdynamics.dis.snapshots.metadata;

public enum RequestSegmentDataType {
    PARENT_SNAPSHOT_TO_RSD_MAPPING,
    REQUESTDATA_EXITCALL,
    REQUESTDATA_PROPERTIES,
    REQUESTDATA_SUMMARY;
}

package com.appdynamics.dis.snapshots.metadata;

/**
 * Data kinds of version 2 request segment data; the names label the MySQL write buffers.
 */
public enum RequestSegmentDataV2Type {
    RSDv2_SUMMARY,
    RSDv2_BLOB,
    RSDv2_EXITCALL,
    RSDv2_PROPERTIES,
    RSDv2_PARENT_MAP
}

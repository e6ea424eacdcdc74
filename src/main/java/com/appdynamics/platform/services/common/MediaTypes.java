/*
 * Media type string for protobuf-encoded payloads.
 */
package com.appdynamics.platform.services.common;

public interface MediaTypes {
    String APPLICATION_PROTOBUF = "application/x-protobuf";
}

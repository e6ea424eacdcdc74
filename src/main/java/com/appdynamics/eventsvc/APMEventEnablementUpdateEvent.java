package com.appdynamics.eventsvc;

/**
 * Indicates that some changes were made to APM event enablement state and changes should be reflected in DB
 */
public class APMEventEnablementUpdateEvent {
}

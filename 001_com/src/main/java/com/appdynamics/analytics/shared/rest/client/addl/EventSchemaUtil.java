package com.appdynamics.analytics.shared.rest.client.addl;

public class EventSchemaUtil {
}

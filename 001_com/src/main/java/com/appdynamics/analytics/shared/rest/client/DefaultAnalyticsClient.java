package com.appdynamics.analytics.shared.rest.client;

public class DefaultAnalyticsClient {
}

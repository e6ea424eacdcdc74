package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

public class AnalyticsBizTxnEventTypeCreator {
}

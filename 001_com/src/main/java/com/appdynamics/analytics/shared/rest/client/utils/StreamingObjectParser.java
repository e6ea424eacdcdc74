package com.appdynamics.analytics.shared.rest.client.utils;

public class StreamingObjectParser<T> {
}

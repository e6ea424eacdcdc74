/*
 * Declares no methods, so implementing it requires nothing and callers gain no operations.
 */
package com.appdynamics.analytics.shared.rest.client.feature;

public interface FeatureClient {
}

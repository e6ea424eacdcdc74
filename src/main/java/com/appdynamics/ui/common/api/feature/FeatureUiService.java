/*
 * Declares a JAX-RS resource under uiFeatureManager that answers, for each product area, with a
 * UIFeatureConfig holding that area's visible and enabled flags. Each lookup may throw
 * ServerException.
 */
package com.appdynamics.ui.common.api.feature;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.navigation.NavigationContext;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Path;

@Path("uiFeatureManager")
@TSCodeGen(exclude=true)
public interface FeatureUiService {
	UIFeatureConfig getEumConfig() throws ServerException;
	UIFeatureConfig getAnalyticsConfig() throws ServerException;
    UIFeatureConfig getTransactionAnalyticsConfig() throws ServerException;
    UIFeatureConfig getLogAnalyticsConfig() throws ServerException;
    UIFeatureConfig getBrowserAnalyticsConfig() throws ServerException;
    UIFeatureConfig getMobileAnalyticsConfig() throws ServerException;
	/**
	 * Unlike most lookups, this one depends on the caller's navigation context.
	 */
	UIFeatureConfig getDbMonitoringConfig(NavigationContext navCtx) throws ServerException;
	UIFeatureConfig getSimConfig() throws ServerException;
	UIFeatureConfig getAzureCloudAutomationConfig() throws ServerException;
	/**
	 * The only lookup that takes caller-supplied name-value parameters.
	 */
	UIFeatureConfig getNpmConfig(NameValuePair[] params) throws ServerException;
}

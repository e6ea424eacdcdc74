/*
 * Builds an HTTPRequestDataGathererConfig that is created, named and marked enabled for APM in the
 * constructor. The setters write straight onto that config, while request parameters are gathered
 * in a list until build(). A null or empty name stops construction with a RuntimeException.
 */
package com.appdynamics.controllercommander.entities;

import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;

import java.util.ArrayList;

/**
 *This class is used to build a {@link HTTPRequestDataGathererConfig} object.
 *This config object contains performance data gatherers extracted from Http Requests
 */

public class HTTPDataGathererConfigBuilder {

  /**
   * Holds the parameters added by setDataCollector; they are kept apart from the config until
   * build().
   */
  private final ArrayList<HTTPRequestParameter> requestParameter = new ArrayList<>();
  private HTTPRequestDataGathererConfig httpDataGathererConfig;

  public HTTPDataGathererConfigBuilder(String name) {

    httpDataGathererConfig = new HTTPRequestDataGathererConfig();
    // Guava's isNullOrEmpty rejects both null and "", so construction only succeeds with a
    // non-empty name.
    if (!Strings.isNullOrEmpty(name)) {
      httpDataGathererConfig.setName(name);
      httpDataGathererConfig.setEnabledForApm(true);
    } else {
      throw new RuntimeException("configName for a HTTPDataGathererConfig cannot be empty or null");
    }
  }


  // if true will gather the request URL
  public HTTPDataGathererConfigBuilder setHTTPUrl(boolean url) {
    httpDataGathererConfig.setGatherURL(url);
    return this;
  }

  public HTTPDataGathererConfigBuilder setHTTPSessionID(boolean sessionID) {
    httpDataGathererConfig.setGatherSessionId(sessionID);
    return this;
  }

  public HTTPDataGathererConfigBuilder setHTTPUserPrincipal(boolean userPrincipal) {
    httpDataGathererConfig.setGatherUserPrincipal(userPrincipal);
    return this;
  }

  /**
   * Varargs: each call passes a new array to the config, and a call with no arguments passes an
   * empty array.
   */
  public HTTPDataGathererConfigBuilder setHTTPCookieNames(String... params) {
    httpDataGathererConfig.setCookieNames(params);
    return this;
  }

  public HTTPDataGathererConfigBuilder setHTTPSessionKeys(String... params) {
    httpDataGathererConfig.setSessionKeys(params);
    return this;
  }

  public HTTPDataGathererConfigBuilder setHTTPHeaders(String... params) {
    httpDataGathererConfig.setHeaders(params);
    return this;
  }

  public HTTPDataGathererConfigBuilder setHTTPUserPrincipalEvalExpression(String userPrincipalEvalExpression) {
    httpDataGathererConfig.setUserPrincipalEvalExpression(userPrincipalEvalExpression);
    return this;
  }

  /**
   * Unlike the other setters, this appends, so three calls yield three request parameters in call
   * order.
   */
  public HTTPDataGathererConfigBuilder setDataCollector(HTTPRequestParameter HTTPRequestParam) {
    requestParameter.add(HTTPRequestParam);
    return this;
  }


  public HTTPDataGathererConfigBuilder setAttachToNewDiscoveredBTs(boolean newDiscoveredBTs) {
    httpDataGathererConfig.setAttachToNewDiscoveredBTs(newDiscoveredBTs);
    return this;
  }

  public HTTPDataGathererConfigBuilder setEnabledForAnalytics(boolean enabledForAnalytics) {
    httpDataGathererConfig.setEnabledForAnalytics(enabledForAnalytics);
    return this;
  }

  /**
   * Returns the same config object on each call; when parameters were added, the whole list so far
   * is written as an array, otherwise the config's request parameters are left as they were.
   */
  public HTTPRequestDataGathererConfig build() {

    if (requestParameter.size() > 0) {
      HTTPRequestParameter[] httpRequestParameters = new HTTPRequestParameter[requestParameter.size()];
      httpDataGathererConfig.setRequestParameters(requestParameter.toArray(httpRequestParameters));
    }

    return httpDataGathererConfig;
  }

}

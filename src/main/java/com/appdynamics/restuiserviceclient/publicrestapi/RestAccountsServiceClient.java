/*
 * Changes account-level settings through the public REST API, using the api base and the accounts
 * service. Most operations first call getMyAccountId to fetch the account id. Operations that
 * target an application also resolve its name to an id through a separate
 * ApplicationUiServiceClient built from the same ControllerInfo. They then send a POST or PUT to a
 * path built from those ids. deleteApiKey instead takes the account id as an argument and looks
 * the key up by name before deleting it.
 */
package com.appdynamics.restuiserviceclient.publicrestapi;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestAccountsServiceClient extends AControllerRestServiceClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(RestAccountsServiceClient.class);

  private final ApplicationUiServiceClient applicationUiServiceClient;

  public RestAccountsServiceClient(final ControllerInfo controllerInfo) {
    super(controllerInfo);
    // This helper client shares the ControllerInfo and is used only to turn application names into
    // numeric ids.
    this.applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "accounts";
  }

  @Override
  public String getBaseUrl() {
    return "api";
  }

  public String getMyAccountId() {
    // If the response has no id member, getAsJsonPrimitive returns null and the next call throws
    // NullPointerException.
    JsonObject accountJson = (JsonObject) readGetUrl("myaccount?output=json", new JsonObject());
    return accountJson.getAsJsonPrimitive("id").getAsString();
  }

  public void enableMdsForNewApplications() {
    String accountId = getMyAccountId();
    // Each toggle issues a GET for the account id before its POST or PUT, so the id is never
    // cached between calls.
    readPostUrl(accountId + "/enablemdsconfigfornewapps", null, null);
  }

  public void enableMdsForApplication(String applicationName) {
    String accountId = getMyAccountId();
    long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
    // Both the account id and the application id must be looked up before the path can be built.
    readPostUrl(accountId + "/applications/" + applicationId + "/enablemdsconfig", null, null);
  }

  public void disableMdsForNewApplications() {
    String accountId = getMyAccountId();
    readPostUrl(accountId + "/disablemdsconfigfornewapps", null, null);
  }

  public void disableMdsForApplication(String applicationName) {
    String accountId = getMyAccountId();
    long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
    readPostUrl(accountId + "/applications/" + applicationId + "/disablemdsconfig", null, null);
  }

  public void enableMdsBackendForNewApplications(boolean isEnabled) {
    String accountId = getMyAccountId();
    // The boolean is sent as the PUT body, so one method both enables and disables.
    readPutUrl(accountId + "/mdsbackendconfigfornewapps", isEnabled, null);
  }

  public void enableMdsBackendForApplication(String applicationName, boolean isEnabled) {
    String accountId = getMyAccountId();
    long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
    readPutUrl(accountId + "/applications/" + applicationId + "/mdsbackendconfig", isEnabled, null);
  }

  public void deleteApiKey(long accountId, String apiKeyName) {
    JsonObject apiKeyJsonObject = (JsonObject) readGetUrl(accountId + "/apikey", new JsonObject());
    // If the response has no apiKey member, this is null and the loop below throws
    // NullPointerException.
    JsonArray apiKeyJsonArray = (JsonArray) apiKeyJsonObject.get("apiKey");
    String apiKeyId = null;
    // Name matching is exact and case-sensitive, and with duplicate names the first key in the
    // list wins. For example, keys [{name:"ci", id:"7"}] with apiKeyName "ci" give a DELETE on
    // "<accountId>/apikey/7".
    for (JsonElement apiKeyJsonElement : apiKeyJsonArray) {
      if (apiKeyJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(apiKeyName)) {
        apiKeyId = apiKeyJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
        break;
      }
    }
    if (apiKeyId == null) {
      LOGGER.warn("apiKey with name: " + apiKeyName + " not found");
      return;
    }
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("Content-Type", "application/vnd.appd.cntrl+json;v=1");
    readDeleteUrl(accountId + "/apikey/" + apiKeyId, null, null, headerMap);
  }
}

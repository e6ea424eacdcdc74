package com.appdynamics.restuiserviceclient.federation;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

/**
 * Client for federation setup between controllers, covering API key creation and mutual
 * friendship.
 */
public class FederationConfigServiceClient extends AControllerRestServiceClient
{
    public FederationConfigServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "federation";
    }

    @Override
    public String getBaseUrl()
    {
        // Replaces the inherited base path with "rest" for both calls in this client.
        return "rest";
    }

    /**
     * Creates an API key for federation.
     * @param apikeyName name to give the API key
     * @return the created API key
     */
    public String CreateApiKey(String apikeyName)
    {
        JsonObject jsonMessage = new JsonObject();
        // Gson stores a null name as a JSON null rather than leaving the property out.
        jsonMessage.addProperty("apiKeyName", apikeyName);
        JsonObject jsonReturnedMessage = readPostUrl("apikeyforfederation", jsonMessage, new JsonObject());
        // The reply must hold a primitive "key" member. If it is absent, getAsJsonPrimitive
        // returns null and getAsString throws a NullPointerException.
        return jsonReturnedMessage.getAsJsonPrimitive("key").getAsString();
    }
    /**
     * Establishes mutual friendship between this account and a friend account on another controller.
     * @param accountName name of the local account
     * @param controllerUrl URL of the local controller
     * @param friendAccountName name of the friend account
     * @param friendAccountControllerUrl URL of the friend account's controller
     * @param friendAccountApiKey API key of the friend account
     */
    public void establishMutualFriendship(String accountName, String controllerUrl, String friendAccountName, String friendAccountControllerUrl, String friendAccountApiKey)
    {
        JsonObject jsonMessage = new JsonObject();
        jsonMessage.addProperty("accountName", accountName);
        jsonMessage.addProperty("controllerUrl", controllerUrl);
        jsonMessage.addProperty("friendAccountName", friendAccountName);
        jsonMessage.addProperty("friendAccountControllerUrl", friendAccountControllerUrl);
        jsonMessage.addProperty("friendAccountApiKey", friendAccountApiKey);
        // The property names above are the field names sent to the service. The String-typed null
        // result is discarded.
        readPostUrl("establishmutualfriendship", jsonMessage, (String) null);
    }
}

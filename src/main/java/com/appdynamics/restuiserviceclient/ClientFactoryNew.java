/*
 * Creates controller REST service clients by reflection and caches them, keyed by client class and
 * controller. getClient looks in the static map and, on a miss, builds the client through
 * getClientWithoutCaching and stores it. The one-argument getClient uses the default controller
 * info.
 */
package com.appdynamics.restuiserviceclient;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ClientFactoryNew {

    /**
     * Keys come from getClientKey. Entries are never removed, so a cached client lives as long as
     * this class is loaded.
     */
    private static Map<String, AControllerRestServiceClient> serviceClientsMap = new HashMap<>();

    private static ControllerInfo controllerInfo = ControllerInfo.DEFAULT_CONTROLLER_CLIENT;

    private ClientFactoryNew() {
    }

    public static <T extends AControllerRestServiceClient> T getClient(Class<T> serviceClass) {
        return getClient(serviceClass, controllerInfo);
    }


    /**
     * Get client to the controller specified by controllerInfo, cached per service class and controller
     *
     * @param controllerInfo controller info
     * @return a client of the given service class
     */
    public static <T extends AControllerRestServiceClient> T getClient(Class<T> serviceClass, final ControllerInfo controllerInfo) {

        String clientKey = getClientKey(serviceClass, controllerInfo);
        AControllerRestServiceClient serviceClient = serviceClientsMap.get(clientKey);
        if (null == serviceClient) {
            serviceClient = ClientFactoryNew.getClientWithoutCaching(serviceClass, controllerInfo);
            serviceClientsMap.put(clientKey, serviceClient);
        }
        // The unchecked cast holds because each key starts with the canonical class name, so the
        // entry was built from that same serviceClass.
        return (T) serviceClient;
    }



    public static <T extends AControllerRestServiceClient> T getClientWithoutCaching(Class<T> serviceClass, final ControllerInfo controllerInfo) {

        try {
            // Needs a public constructor with exactly one ControllerInfo parameter. Any reflective
            // failure is rethrown as a RuntimeException carrying only the message.
            return serviceClass.getConstructor(ControllerInfo.class).newInstance(controllerInfo);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    private static <T extends AControllerRestServiceClient> String getClientKey(Class<T> serviceClass, final ControllerInfo controllerInfo) {
        // For example, class com.x.FooClient with a controller whose hashCode is 42 gives the key
        // com.x.FooClient-42. Two ControllerInfo objects with equal hash codes therefore share one
        // client.
        return serviceClass.getCanonicalName() + "-" + controllerInfo.hashCode();
    }




}

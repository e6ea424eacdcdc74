/*
 * Fetches EUM license usage and terms for the current account through the controller's internal
 * EUM service, obtained from the client passed at construction.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.appdynamics.eum.dto.EUMLicense;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMManagerInternal;

public class EUMManagerInternal extends ControllerManager {
    /**
     * Field initializers run after the ControllerManager constructor, so getEUMManagerInternal is
     * called once the client has been handed to it.
     */
    private final IEUMManagerInternal eumManagerInternal = getEUMManagerInternal();

    public EUMManagerInternal() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public EUMManagerInternal(ControllerClient controllerClient) {
        super(controllerClient);
    }

    public EUMLicense fetchEUMLicenseUsage(){
        try {
            return eumManagerInternal.fetchEUMLicenseUsageAndTermsForCurrentAccount();
        }
        catch (Exception e) {
            // Any exception, checked or unchecked, is converted into IllegalStateException.
            throw new IllegalStateException("A problem occurred while fetching the EUM license usage");
        }
    }
}

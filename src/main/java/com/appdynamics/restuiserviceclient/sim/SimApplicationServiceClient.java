/*
 * Fetches the current user's sim application data from the controller over REST: the application
 * itself, its nodes and its tiers. Each getter sends a GET through the inherited readGetUrl with a
 * relative path under the service URL. It reads the response into the type given by a Jackson
 * TypeReference, logs it at debug level and returns it. The getters share no state besides the
 * logger, so they can be called in any order.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.app.SimApplication;
import com.appdynamics.sim.controller.rest.app.SimNode;
import com.appdynamics.sim.controller.rest.app.SimTier;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimApplicationServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimApplicationServiceClient.class);

    public SimApplicationServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl()
    {
        return "";
    }

    @Override
    public String getServiceUrl()
    {
        // Each getter's relative path (empty, nodes or tiers) is resolved under this service path.
        return "sim/v2/user/app";
    }

    public SimApplication getSimApplication()
    {
        // The empty relative path sends this GET to sim/v2/user/app itself.
        SimApplication simApplication = (SimApplication) readGetUrl("", new TypeReference<SimApplication>() {
        });
        logger.debug("SimApplication: " + simApplication);
        return simApplication;
    }

    public List<SimNode> getNodes()
    {
        // Like getSimApplication, this and getTiers pass a TypeReference; the cast to the
        // list type is unchecked.
        List<SimNode> simNodesList = (List<SimNode>) readGetUrl("nodes", new TypeReference<List<SimNode>>() {
        });
        logger.debug("SimNodeList: " + simNodesList);
        return simNodesList;
    }

    public List<SimTier> getTiers()
    {
        // Tiers come from the tiers sub-path and are read as a list, just as nodes are.
        List<SimTier> simTierList = (List<SimTier>) readGetUrl("tiers", new TypeReference<List<SimTier>>() {
        });
        logger.debug("SimTierList: " + simTierList);
        return simTierList;
    }
}

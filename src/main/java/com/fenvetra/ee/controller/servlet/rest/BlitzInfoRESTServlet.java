/*
 * Maps the base REST servlet's read, create-or-update and delete hooks onto the singleton
 * BlitzConfigurationManager. Reads return either one named configuration item or all of them.
 * Updates store the given value, and deletes store an empty value instead of removing the item.
 * Every response is written as ConfigurationItemRESTObject DTOs, and both writes reread the item
 * afterwards, so the reply shows the state after the change.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.dto.ConfigurationItemRESTObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BlitzInfoRESTServlet extends ARESTServlet
{
    private static final String VALUE_PARAM = "value";
    private static final String NAME_PARAM = "name";

    @Override
    protected void sendEntityInfo(HttpServletRequest request, HttpServletResponse response) throws IOException
            , ServerException
    {
        // When a name parameter is set, only that item is returned; without one, the full list is
        // written.
        if (isSetParameter(request, NAME_PARAM))
        {
            String name = getParameter(request, NAME_PARAM);
            writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, BlitzConfigurationManager.getInstance().getConfigurationItem(name));
        }
        else
        {
            writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, BlitzConfigurationManager.getInstance().getAllConfigurationItems());

        }
    }

    @Override
    protected void createOrUpdateEntity(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServerException
    {
        // Both parameters are passed to setConfigurationValue as read, with no presence check in
        // this method.
        String name = getParameter(request, NAME_PARAM);
        String value = getParameter(request, VALUE_PARAM);
        BlitzConfigurationManager.getInstance().setConfigurationValue(name, value);
        // The item is fetched again after the write, so the response reflects what the manager now
        // holds rather than echoing the request.
        writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, BlitzConfigurationManager.getInstance().getConfigurationItem(name));
    }

    @Override
    protected void deleteEntity(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServerException
    {
        String name = getParameter(request, NAME_PARAM);
        // The item is not removed. Its value is overwritten with an empty string, and the item is
        // then read back for the response.
        BlitzConfigurationManager.getInstance().setConfigurationValue(name, "");
        writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, BlitzConfigurationManager.getInstance().getConfigurationItem(name));
    }
}

/*
 * Implements REST endpoints to register, fetch, update and delete mobile devices, read and set
 * per-application push notification settings, and send a test notification. Each public endpoint
 * first calls the inherited checkPermissionForNonAgentUser and then delegates to a protected
 * Internal method. The Internal methods call the device or push notification manager EJBs and map
 * manager exceptions to HTTP status codes instead of letting them propagate. Because the
 * permission call sits only in the public methods, any subclass that calls an Internal method
 * directly runs without that call.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.push.notification.api.PushNotificationAPI.MobileDevice;
import com.appdynamics.push.notification.api.PushNotificationAPI.MobileDeviceRegistrationResponse;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManager;
import com.fenvetra.ee.controller.beans.mobile.IPushNotificationManager;
import com.sun.jersey.spi.resource.Singleton;

import java.net.URI;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

@Path("/mobiledevices")
@Produces({ "application/json", "application/xml" , "application/x-protobuf"})
@Consumes({ "application/json", "application/xml", "application/x-protobuf" })
@ManagedBean
@Singleton
public class MobileDevicesResource extends APermissionCheckResource {

    private static final Logger logger = Logger.getLogger(MobileDevicesResource.class.getName());

    @EJB
    private IMobileDeviceManager deviceMgr;

    @EJB
    private IPushNotificationManager pushNotificationMgr;


    // The permission call runs before any device data is touched.
    @POST
    public Response register(@Context UriInfo uri, MobileDevice device) {
        checkPermissionForNonAgentUser();
        return registerInternal(uri, device);
    }

    // On success the reply is 201 Created, with the new device resource as Location and the
    // manager's response as body. A ServerException becomes 400, and only the device is logged,
    // not the cause.
    protected Response registerInternal(@Context UriInfo uri, MobileDevice device) {
        MobileDeviceRegistrationResponse response;
        try {
            response = deviceMgr.registerMobileDevice(device);
        } catch (ServerException e) {
            logger.fine("Unable to register device: " + device);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // The manager-assigned uuid is appended as a path segment to the request path, so a POST
        // to /mobiledevices that yields uuid abc gets Location /mobiledevices/abc.
        URI deviceUri = UriBuilder.fromPath(uri.getAbsolutePath().toString()).segment(response.getDeviceUuid()).build();
        return Response.created(deviceUri).entity(response).build();
   }

    @GET
    @Path("/{uuid}")
    public Response getByUuid(@PathParam("uuid") String deviceUuid) {
        checkPermissionForNonAgentUser();
        return getByUuidInternal(deviceUuid);
    }

    // Any exception from the lookup is reported as 404, including failures that are not really a
    // missing device.
    protected Response getByUuidInternal(@PathParam("uuid") String deviceUuid) {
        MobileDevice device;
        try {
            device = deviceMgr.getMobileDeviceById(deviceUuid);
        } catch (Exception e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(device).build();
    }

    @PUT
    @Path("/{uuid}")
    public Response update(@PathParam("uuid") String deviceUuid, MobileDevice device) {
        checkPermissionForNonAgentUser();
        return updateInternal(deviceUuid, device);
    }

    // The path uuid must match the body's uuid, ignoring case, before the manager is called. A
    // mismatch, or a body with no uuid, returns 400 without an update.
    protected Response updateInternal(@PathParam("uuid") String deviceUuid, MobileDevice device) {
        if (!deviceUuid.equalsIgnoreCase(device.getUuid())) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        try {
            deviceMgr.updateDevice(device);
        } catch (ObjectNotFoundException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.NOT_FOUND).build();
        } catch (IllegalOperationException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.FORBIDDEN).build();
        } catch (Exception e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.ok().build();
    }

    @DELETE
    @Path("/{uuid}")
    public Response delete(@PathParam("uuid") String deviceUuid) {
        checkPermissionForNonAgentUser();
        return deleteInternal(deviceUuid);
    }

    // A failed delete never yields 404. A forbidden operation gives 403 and any other failure,
    // including a missing device, gives 400.
    protected Response deleteInternal(@PathParam("uuid") String deviceUuid) {
        try {
            deviceMgr.deleteDevice(deviceUuid);
        } catch (IllegalOperationException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.FORBIDDEN).build();
        } catch (Exception e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.ok().build();
    }

    // applicationId is a primitive long, so an absent query parameter arrives as 0 rather than
    // failing the request.
    @GET
    @Path("/{uuid}/notifications")
    public Response getNotifications(@PathParam("uuid") String deviceUuid,
            @QueryParam("applicationId") long appId) {
            checkPermissionForNonAgentUser();
            return getNotificationsInternal(deviceUuid, appId);
    }

    protected Response getNotificationsInternal(@PathParam("uuid") String deviceUuid,
            @QueryParam("applicationId") long appId) {
        Map<EventType, Boolean> notificationConfigs;
        try {
            notificationConfigs = deviceMgr.getPushNotificationsForApp(appId, deviceUuid);
        } catch (IllegalOperationException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.FORBIDDEN).build();
        } catch (Exception e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        if (notificationConfigs == null) {
            // ok() first sets 200, and status() then replaces it, so the client gets 204 with no
            // body when the manager has no settings.
            return Response.ok().status(Response.Status.NO_CONTENT).build();
        }
        return Response.ok(notificationConfigs).build();
    }

    @POST
    @Path("/{uuid}/notifications")
    public Response configureNotifications(@PathParam("uuid") String deviceUuid,
            @QueryParam("applicationId") long appId, Map<EventType, Boolean> notificationConfigs) {
        checkPermissionForNonAgentUser();
        return configureNotificationsInternal(deviceUuid, appId, notificationConfigs);
    }

    // The posted map of event type to enabled flag is passed to the manager unchanged. A missing
    // device or app gives 404 and any other failure 400; a forbidden operation is not given its
    // own status here.
    protected Response configureNotificationsInternal(@PathParam("uuid") String deviceUuid,
            @QueryParam("applicationId") long appId, Map<EventType, Boolean> notificationConfigs) {
        try {
            deviceMgr.configurePushNotificationsForApp(deviceUuid, appId, notificationConfigs);
            } catch (ObjectNotFoundException e) {
                logger.fine(e.getMessage());
                return Response.status(Response.Status.NOT_FOUND).build();
            } catch (Exception e) {
                logger.fine(e.getMessage());
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
        return Response.ok().build();
    }

    @GET
    @Path("/sendTestNotification")
    public Response sendTestNotification(@QueryParam("uuid") String deviceUuid,
            @QueryParam("globalAccountName") String globalAccountName) {
        checkPermissionForNonAgentUser();
        return sendTestNotificationInternal(deviceUuid, globalAccountName);
    }

    // The device lookup happens first, so a null result gives 404 before any notification is
    // attempted. Failures from the lookup or the send map to 404, 403 or 400 by exception type;
    // only a successful send returns 200.
    protected Response sendTestNotificationInternal(@QueryParam("uuid") String deviceUuid,
            @QueryParam("globalAccountName") String globalAccountName) {
        try {
            if (deviceMgr.getMobileDeviceById(deviceUuid) == null) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            pushNotificationMgr.sendTestNotification(deviceUuid, globalAccountName);
        } catch (ObjectNotFoundException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.NOT_FOUND).build();
        } catch (IllegalOperationException e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.FORBIDDEN).build();
        } catch (Exception e) {
            logger.fine(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.ok().build();
    }


}

/*
 * Creates one anonymous subclass of UiServletApplication in a static initializer; its register
 * override records each class passed to register before delegating. One test finds exception
 * mappers among the recorded classes, nearest to the exception's class first, and checks the
 * status and the ServerExceptionData entity. The other collects the paths of the recorded resource
 * classes and checks that the service URLs of two ClientFactory clients are among them. Only
 * classes passed to register(Class) are recorded.
 */
package com.fenvetra.ee.controller.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.restuiserviceclient.ClientFactory;
import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.testng.annotations.Test;

/**
 * What the /restui application registers: the exception mappers that answer a UI service's mistakes,
 * and the resources at the paths the REST UI client calls.
 */
public class UiServletApplicationTest {

    /**
     * The classes the application registers, as it registers them (ResourceConfig.getClasses would
     * also scan, with the server's Jersey of the test class path).
     */
    private static final Set<Class<?>> REGISTERED = new HashSet<Class<?>>();

    static {
        // The instance is discarded; only the register calls made while it is constructed reach
        // the set, because Java dispatches them to this override.
        new UiServletApplication() {
            @Override
            public ResourceConfig register(Class<?> componentClass) {
                REGISTERED.add(componentClass);
                // Delegating keeps the application's own registration, so construction runs as
                // usual.
                return super.register(componentClass);
            }
        };
    }

    @Test
    public void anUnknownIdIsAnsweredWithTheServicesMessage() throws Exception {
        // The exception's message must come back unchanged as the display text, with status 500.
        Response response = map(new ObjectNotFoundException("Invalid application id=9 specified"));
        assertEquals(response.getStatus(), 500);
        assertEquals(((ServerExceptionData) response.getEntity()).getDisplayText(), "Invalid application id=9 specified");

        assertTrue(((ServerExceptionData) map(new NoDataFoundException("none")).getEntity()).isNoDataFound());
        // The first argument, given as null, is the JsonMappingException's processor. A body that
        // cannot be mapped is expected to give 400.
        assertEquals(map(new JsonMappingException(null, "bad body")).getStatus(), 400);
    }

    @Test
    public void thePathsTheRestUiClientCallsAreServed() {
        Set<String> paths = new HashSet<String>();
        for (Class<?> type : REGISTERED) {
            // Only classes Jersey accepts as resources and that carry a path are kept; mappers and
            // other providers are skipped.
            if (Resource.isAcceptable(type) && Resource.getPath(type) != null) {
                // The resource model's path is compared as plain text with the clients' service
                // URLs, so both must be written the same way.
                paths.add(Resource.from(type).getPath());
            }
        }
        ClientFactory clients = new ClientFactory();
        assertTrue(paths.contains(clients.getApplicationUiServiceClient().getServiceUrl()), paths.toString());
        assertTrue(paths.contains(clients.getTransactionConfigProtoUiServiceClient().getServiceUrl()), paths.toString());
    }

    /**
     * The response of the registered mapper nearest to the exception's class, as Jersey chooses it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Response map(Throwable exception) throws Exception {
        // The walk goes from the exception's class up through its superclasses. At each level, the
        // first recorded class that directly implements ExceptionMapper with exactly that type
        // argument wins. A mapper that inherits ExceptionMapper is not found. Among several
        // mappers for one class, HashSet order decides.
        for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
            for (Class<?> registered : REGISTERED) {
                for (Type mapped : registered.getGenericInterfaces()) {
                    if (mapped instanceof ParameterizedType && ((ParameterizedType) mapped).getRawType() == ExceptionMapper.class
                            && ((ParameterizedType) mapped).getActualTypeArguments()[0] == type) {
                        // Needs a no-argument constructor; the raw ExceptionMapper lets any
                        // Throwable be passed.
                        return ((ExceptionMapper) registered.getDeclaredConstructor().newInstance()).toResponse(exception);
                    }
                }
            }
        }
        // Reached only when no class up to Object has a recorded mapper.
        throw new AssertionError("no mapper for " + exception.getClass());
    }
}

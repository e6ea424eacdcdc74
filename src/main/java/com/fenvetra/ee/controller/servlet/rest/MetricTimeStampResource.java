/*
 * Receives a protobuf message carrying an earliest and a latest metric timestamp and forwards both
 * to a time notification listener taken from the Guice injector. Both values go to the "default"
 * scope, earliest first and latest second. When the injector is not yet available, or yields no
 * listener, the request fails with 404 and a warning is logged.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.metadata.TimeNotificationListener;
import com.appdynamics.dis.metrics.MetricTimeStampUpdate;
import com.google.common.base.Optional;
import com.google.inject.Injector;

import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/metricTimeStamp/")
public class MetricTimeStampResource {

    private static final Logger logger = LoggerFactory.getLogger(MetricTimeStampResource.class.getName());

    @POST
    @Consumes("application/x-protobuf")
    public void update(MetricTimeStampUpdate request) {
        Optional<Injector> injector = DisInjectorHolder.getInjector();
        TimeNotificationListener timeNotificationListener;
        // The assignment inside the condition runs only after the injector check passes, so
        // getInstance is never called on an absent Optional.
        if (injector.isPresent() && (timeNotificationListener = injector.get().getInstance(TimeNotificationListener.class)) != null) {
            timeNotificationListener.notify("default", request.getEarliest());
            timeNotificationListener.notify("default", request.getLatest());
            if (logger.isDebugEnabled()) {
                // The debug guard skips building two Date objects when debug logging is off; the
                // values are read as epoch milliseconds only for this message.
                logger.debug("DIS0007 updated time stamps: earliest - {}, latest - {}"
                    , new Date(request.getEarliest()), new Date(request.getLatest()));
            }
        } else {
            logger.warn("DIS0007 Guice graph is not initialized");
            // 404 tells the caller the service is not initialized yet, not that the path is
            // unknown.
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
    }
}

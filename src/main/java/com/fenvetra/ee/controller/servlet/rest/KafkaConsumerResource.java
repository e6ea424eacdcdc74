/*
 * Exposes REST operations under /kafka/consumer/{consumerName} to start, inspect and stop a named
 * Kafka consumer. Each handler reads or writes that consumer's settings through the configuration
 * manager. Start and stop also tell the scheduler service to start or stop the same consumer. All
 * three handlers lock on the class object, so requests run one at a time even across instances,
 * and the enabled flag and the scheduler are changed together. Any exception is logged and turned
 * into an HTTP 500 with no body.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.disc.kafka.consumer.KafkaConsumersSchedulerService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.manage.AppServerMode;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

@Path("/kafka/consumer")
public class KafkaConsumerResource {
    protected IConfigurationManagerInternal configMgr;
    protected KafkaConsumersSchedulerService kafkaConsumersSchedulerService;
    private static Logger logger = Logger.getLogger(KafkaConsumerResource.class.getName());

    /**
     * Both collaborators are looked up from the shared injector at construction, so that injector
     * must be ready before the JAX-RS runtime builds this resource.
     */
    public KafkaConsumerResource() {
        configMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
        kafkaConsumersSchedulerService = GuiceEJBInjectorHolder.getInjector()
                .getInstance(KafkaConsumersSchedulerService.class);
    }

    @POST
    @Path("/{consumerName}")
    public Response startKafkaConsumer(@PathParam("consumerName") String consumerName) {
        // The lock is on the class rather than on this instance, because a different instance may
        // serve each request; this keeps the check of the enabled flag and the update that follows
        // atomic.
        synchronized (KafkaConsumerResource.class) {
            try {
                // Starting a consumer that is already enabled does nothing and still returns 200,
                // so a repeated POST has the same effect as one.
                if (!configMgr.isKafkaEnabled(consumerName)) {
                    // In passive app server mode the consumer is not enabled: the request gets 409
                    // CONFLICT and nothing is written.
                    if (configMgr.getAppServerMode() == AppServerMode.PASSIVE) {
                        return Response.status(Response.Status.CONFLICT).build();
                    }
                    // The flag is written before the consumer starts, under the key
                    // kafka.<name>.enabled; a consumer named orders, for example, uses
                    // kafka.orders.enabled. If startSpecificConsumer then throws, the flag stays
                    // true and the caller gets 500.
                    configMgr.setConfigurationValue("kafka." + consumerName + ".enabled",
                            "true");
                    kafkaConsumersSchedulerService.startSpecificConsumer(consumerName);
                }
                return Response.status(Response.Status.OK).build();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.toString(), e);
                return Response.serverError().build();
            }
        }
    }

    @GET
    @Path("/{consumerName}")
    public Response getKafkaConsumerConfig(@PathParam("consumerName") String consumerName) {
        synchronized (KafkaConsumerResource.class) {
            JSONObject json = new JSONObject();
            try {
                // Every value is read fresh from the configuration manager on each request; if any
                // getter throws, no partial JSON is returned, only a 500.
                json.put("enabled", configMgr.isKafkaEnabled(consumerName));
                json.put("async", configMgr.isKafkaAsync(consumerName));
                json.put("url", configMgr.getKafkaUrl(consumerName));
                json.put("topicName", configMgr.getKafkaTopicName(consumerName));
                json.put("pollInterval", configMgr.getKafkaConfigPollInterval(consumerName));
                json.put("numOfThreads", configMgr.getKafkaNumOfThreads(consumerName));
                json.put("consumerGroup", configMgr.getKafkaConsumerGroup(consumerName));
                json.put("seekToLatestEnabled", configMgr.isSeekToLatestEnabled(consumerName));
                return Response.status(Response.Status.OK).entity(json.toString()).build();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.toString(), e);
                return Response.serverError().build();
            }
        }
    }

    @DELETE
    @Path("/{consumerName}")
    public Response stopKafkaConsumer(@PathParam("consumerName") String consumerName) {
        synchronized (KafkaConsumerResource.class) {
            try {
                // Stopping a consumer that is not enabled returns 200 without touching the
                // configuration or the scheduler. Unlike start, there is no passive-mode check on
                // this path.
                if (!configMgr.isKafkaEnabled(consumerName)) {
                    return Response.status(Response.Status.OK).build();
                }
                // The flag is cleared before the scheduler is told to stop, the same order as
                // start; if stopping then throws, the flag stays false and the caller gets 500.
                configMgr.setConfigurationValue("kafka." + consumerName + ".enabled",
                        "false");
                kafkaConsumersSchedulerService.stopSpecificConsumer(consumerName);
                return Response.status(Response.Status.OK).build();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.toString(), e);
                return Response.serverError().build();
            }
        }
    }

}

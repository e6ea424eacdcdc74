/*
 * Reads and replaces the per-entity log levels of entity context loggers through GET and PUT. Both
 * handlers take the EntityContextLoggerConfig from the request context. They use the nested
 * EntityLogLevelProtoConverter to move between EntityLogLevel objects and RestAPI protobuf
 * messages, mapping each enum by constant name. Any exception inside a handler becomes a 500
 * response that carries the code svr-1, a message from buildErrorMsg and a random reference code,
 * which is also written to the log.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.alerting.logging.EntityContextLoggerConfig;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.logging.EntityLogLevel;
import com.appdynamics.alerting.logging.Level;
import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

/**
 * This class supports putting and getting log levels for configured entity context loggers.
 */
@Path("/ecl")
public class EntityContextLoggerResource extends Resource {

    /**
     * Named log channel from the entity context logger factory, and both handlers log to it.
     */
    private static final Logger logger = EntityContextLoggerFactory
            .getJulLogger("com.appdynamics.ENTITY.CONTEXT.LOGGER");

    @GET
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response get(@Context EntityContextLoggerConfig entityContextLoggerConfig) {

        // Stays empty unless the configuration is read and converted without error, because the
        // catch block returns its own response.
        RestAPI.EntityLogLevels.Builder protoEntityLogLevelsBuilder = RestAPI.EntityLogLevels.newBuilder();
        try {
            // get the configuration for entity context loggers
            Collection<EntityLogLevel> entityLogLevels = getEntityLogLevelsConfig(entityContextLoggerConfig);
            protoEntityLogLevelsBuilder.addAllEntityLogLevels(EntityLogLevelProtoConverter
                    .toProtoEntityLogLevels(entityLogLevels));
            logger.debug("Getting ECL logging levels configuration: " + entityLogLevels.toString());
        } catch (Exception e) {
            // The random UUID ties the 500 response to the matching error log line, so a caller
            // can quote it when reporting the failure.
            String refCode = UUID.randomUUID().toString();
            logger.error("Failed to retrieve ECL logging levels configuration. RefCode: " + refCode, e);
            return Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1",
                            buildErrorMsg(e), refCode)).build();
        }
        return Response.ok(protoEntityLogLevelsBuilder.build()).build();
    }

    @PUT
    @Consumes({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response put(RestAPI.EntityLogLevels protoEntityLogLevels,
            @Context EntityContextLoggerConfig entityContextLoggerConfig) {
        RestAPI.EntityLogLevels.Builder protoEntityLogLevelsBuilder = RestAPI.EntityLogLevels.newBuilder();
        try {
            // The guard avoids building the toString of the whole request message when debug
            // logging is off.
            if (logger.isDebugEnabled()) {
                String msg = protoEntityLogLevels == null ? "null" : protoEntityLogLevels.toString();
                logger.debug("Attempting to set ECL logging levels with the following configuration received through REST: "
                        + msg);
            }
            // A null body skips all work, and the handler returns 200 with an empty
            // EntityLogLevels message.
            if (protoEntityLogLevels != null) {
                List<RestAPI.EntityLogLevel> protoEntityLogLevelsList = protoEntityLogLevels.getEntityLogLevelsList();
                // Every entry is converted before anything is set. One bad entry, such as an
                // unknown enum name, a null type or level, or an id below 1, therefore throws here
                // and leaves the existing configuration as it was.
                Collection<EntityLogLevel> restCallEntityLogLevels = EntityLogLevelProtoConverter
                        .toEntityLogLevels(protoEntityLogLevelsList);

                // set and read back the configuration for entity context loggers
                setAndPersistConfiguration(entityContextLoggerConfig, restCallEntityLogLevels);
                // The response is built from what the config reports after the update, not echoed
                // from the request body.
                Collection<EntityLogLevel> updatedEntityLogLevels = entityContextLoggerConfig.getEntityLogLevels();
                if (logger.isDebugEnabled()) {
                    logger.debug("ECL log levels configuration set to: " + updatedEntityLogLevels.toString());
                }
                protoEntityLogLevelsBuilder.addAllEntityLogLevels(EntityLogLevelProtoConverter
                        .toProtoEntityLogLevels(updatedEntityLogLevels));
            }
        } catch (Exception e) {
            String refCode = UUID.randomUUID().toString();
            // Unlike get, only the reference code is used as the log message, with the exception
            // attached.
            logger.error(refCode, e);
            return Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1",
                            buildErrorMsg(e), refCode)).build();
        }
        return Response.ok(protoEntityLogLevelsBuilder.build()).build();
    }

    /**
     * Joins the exception message and its cause for the error body. A message "bad" with cause c
     * gives "bad. Cause: " followed by c's toString. A null message with no cause gives an empty
     * string.
     */
    private static String buildErrorMsg(Exception e) {
        String msg = "";
        if (e != null) {
            if (e.getMessage() != null) {
                msg = e.getMessage() + ". ";
            }
            if (e.getCause() != null) {
                msg += "Cause: " + e.getCause();
            }
        }
        return msg;
    }

    /**
     * Declared to throw Exception, so anything the config lookup raises is caught by get's
     * catch-all and becomes a 500.
     */
    private Collection<EntityLogLevel> getEntityLogLevelsConfig(EntityContextLoggerConfig entityContextLoggerConfig)
            throws Exception {
        return entityContextLoggerConfig.getEntityLogLevels();
    }

    /**
     * Set and persist the entity context logger configuration.
     */
    private void setAndPersistConfiguration(EntityContextLoggerConfig entityContextLoggerConfig,
            Collection<EntityLogLevel> entityLogLevels) throws Exception {
        // Delegates entirely to setEntityLogLevels, and any exception from it reaches put's
        // catch-all.
        entityContextLoggerConfig.setEntityLogLevels(entityLogLevels);

    }

    /**
     * Utility class for protocol buffer object conversions.
     */
    public static class EntityLogLevelProtoConverter {

        /**
         * Maps by constant name, so both enums must share names. A name missing on the protobuf
         * side makes valueOf throw IllegalArgumentException rather than InternalServerException,
         * and the handlers still turn it into a 500.
         */
        public static RestAPI.LevelEnum.Level toProtoLevel(Level level) throws ServerException {
            if (level == null) {
                throw new InternalServerException("Invalid Level: null");
            }
            return RestAPI.LevelEnum.Level.valueOf(level.name());
        }

        public static RestAPI.EntityTypeEnum.EntityType toProtoEntityType(EntityType entityType) throws ServerException {
            if (entityType == null) {
                throw new InternalServerException("Invalid EntityType: null");
            }
            return RestAPI.EntityTypeEnum.EntityType.valueOf(entityType.name());
        }

        /**
         * The reverse mappings follow the same name rule, and a null is rejected with
         * InternalServerException before valueOf is reached.
         */
        public static EntityType toEntityType(RestAPI.EntityTypeEnum.EntityType protoEntityType) throws ServerException {
            if (protoEntityType == null) {
                throw new InternalServerException("Invalid protoEntityType: null");
            }
            return EntityType.valueOf(protoEntityType.name());
        }

        public static Level toLevel(RestAPI.LevelEnum.Level protoLevel) throws ServerException {
            if (protoLevel == null) {
                throw new InternalServerException("Invalid protoLevel: null");
            }
            return Level.valueOf(protoLevel.name());
        }

        /**
         * Validates rather than converts. The id is returned unchanged when it is 1 or more, while
         * 0 or a negative value such as -5 throws InternalServerException naming the value.
         */
        public static long toEntityId(long toEntityId) throws ServerException {
            if (toEntityId < 1) {
                throw new InternalServerException("EntityId must be a positive number. Current value: " + toEntityId);
            }
            return toEntityId;
        }

        public static Collection<EntityLogLevel> toEntityLogLevels(List<RestAPI.EntityLogLevel> protoEntityLogLevelsList)
                throws ServerException {
            // The LinkedList keeps the request's order, and several entries for the same entity
            // stay as separate elements.
            Collection<EntityLogLevel> entityLogLevels = new LinkedList<>();
            for (RestAPI.EntityLogLevel protoEntityLogLevel : protoEntityLogLevelsList) {
                EntityType entityType = toEntityType(protoEntityLogLevel.getEntityType());
                long entityId = toEntityId(protoEntityLogLevel.getEntityId());
                Level level = toLevel(protoEntityLogLevel.getLevel());
                EntityLogLevel entityLogLevel = new EntityLogLevel(entityType, entityId, level);
                entityLogLevels.add(entityLogLevel);
            }
            return entityLogLevels;
        }

        public static Collection<RestAPI.EntityLogLevel> toProtoEntityLogLevels(Collection<EntityLogLevel> entityLogLevels)
                throws ServerException {
            Collection<RestAPI.EntityLogLevel> protoEntityLogLevels = new LinkedList<>();
            // A null collection gives an empty list instead of an exception, but a null type or
            // level inside an entry still throws.
            if (entityLogLevels != null) {
                for (EntityLogLevel entityLogLevel : entityLogLevels) {
                    RestAPI.EntityLogLevel.Builder protoEntityLogLevelBuilder = RestAPI.EntityLogLevel.newBuilder();
                    protoEntityLogLevelBuilder.setEntityType(toProtoEntityType(entityLogLevel.getEntityType()));
                    protoEntityLogLevelBuilder.setEntityId(entityLogLevel.getEntityId());
                    protoEntityLogLevelBuilder.setLevel(toProtoLevel(entityLogLevel.getLevel()));
                    RestAPI.EntityLogLevel protoEntityLogLevel = protoEntityLogLevelBuilder.build();
                    protoEntityLogLevels.add(protoEntityLogLevel);
                }
            }
            return protoEntityLogLevels;
        }
    }
}

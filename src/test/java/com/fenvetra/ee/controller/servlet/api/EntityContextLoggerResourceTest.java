package com.fenvetra.ee.controller.servlet.api;

import static org.testng.Assert.assertEquals;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.servlet.api.EntityContextLoggerResource.EntityLogLevelProtoConverter;

import org.testng.annotations.Test;

/**
 * Each log level the REST API names reads into an entity context logger level and back.
 */
public class EntityContextLoggerResourceTest {

    @Test
    public void everyLevelOfTheRestApiIsReadAndWritten() throws Exception {
        for (RestAPI.LevelEnum.Level level : RestAPI.LevelEnum.Level.values()) {
            assertEquals(EntityLogLevelProtoConverter.toProtoLevel(EntityLogLevelProtoConverter.toLevel(level)), level);
        }
    }
}

/*
 * Parses a V2 dashboard from JSON with Jackson, copies it into a CustomDashboardEntity through
 * fromDTO, and checks the copied colour fields and the widget list.
 */
package com.appdynamics.platform.dashboard.entity;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

import javax.persistence.EntityManager;

import org.testng.annotations.Test;

/**
 * A dashboard sent as JSON to the dashboards UI service is stored as sent: its colors, and each
 * widget as the entity of its type.
 */
public class CustomDashboardEntityTest {

    @Test
    public void dashboardFromTheUiServicesJsonKeepsItsColorsAndTypedWidgets() throws Exception {
        // The one widget has type LABEL, and the assertions below expect that type to produce a
        // TextWidgetEntity carrying the widget's text.
        CustomDashboardV2 dto = new ObjectMapper().readValue("{\"name\":\"dash1\",\"height\":768,\"width\":1024,"
                + "\"backgroundColor\":3,\"color\":5,\"widgets\":[{\"type\":\"LABEL\",\"name\":\"w1\",\"text\":\"hello\","
                + "\"x\":1,\"y\":2,\"width\":300,\"height\":100}]}", CustomDashboardV2.class);

        CustomDashboardEntity entity = new CustomDashboardEntity();
        // The EntityManager is a bare Mockito mock that returns default values for every call, so
        // the conversion must succeed without any real persistence.
        entity.fromDTO(dto, mock(EntityManager.class));

        assertEquals(entity.getBackgroundColor(), 3);
        assertEquals(entity.getColor(), 5);
        assertEquals(entity.getWidgets().size(), 1);
        // The list must hold exactly one element and it must be the text subtype, not just any
        // widget entity.
        assertTrue(entity.getWidgets().get(0) instanceof TextWidgetEntity);
        assertEquals(((TextWidgetEntity) entity.getWidgets().get(0)).getText(), "hello");
    }
}

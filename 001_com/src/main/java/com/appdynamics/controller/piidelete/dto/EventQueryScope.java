package com.appdynamics.controller.piidelete.dto;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import java.util.List;

public interface EventQueryScope {

    List<Entity> getEntities();

    List<EventType> getTypes();

    List<NotificationSeverity> getSeverities();

    String getRegex();
}

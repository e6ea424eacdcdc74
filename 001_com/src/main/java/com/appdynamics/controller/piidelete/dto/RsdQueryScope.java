package com.appdynamics.controller.piidelete.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import java.util.List;

public interface RsdQueryScope {

    List<Entity> getEntities();

    String getRegex();

    List<String> getUris();

    List<RequestUserExperience> getExperiences();
}

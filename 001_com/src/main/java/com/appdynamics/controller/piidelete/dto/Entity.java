package com.appdynamics.controller.piidelete.dto;

import java.util.Collection;

public interface Entity {

    Collection getIds();

    Object getType();
}

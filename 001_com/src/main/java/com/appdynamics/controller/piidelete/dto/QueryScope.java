package com.appdynamics.controller.piidelete.dto;

public interface QueryScope {

    String getRegex();

    boolean getEnd();

    Object getStart();

    boolean getEntities();

    Object getWindow();
}

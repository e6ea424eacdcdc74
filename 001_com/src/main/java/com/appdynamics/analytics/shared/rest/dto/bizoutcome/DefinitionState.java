package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;

public class DefinitionState implements Serializable {

    private static final long serialVersionUID = 1L;
}

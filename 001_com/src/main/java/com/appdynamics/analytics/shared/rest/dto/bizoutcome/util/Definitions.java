package com.appdynamics.analytics.shared.rest.dto.bizoutcome.util;

import java.io.Serializable;

public class Definitions implements Serializable {

    private static final long serialVersionUID = 1L;
}

package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class EventStreamQueryResultV1 implements Serializable {

    private static final long serialVersionUID = 1L;
}

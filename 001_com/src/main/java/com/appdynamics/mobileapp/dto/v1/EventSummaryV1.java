package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class EventSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;
}

package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class EumPageListDataV6 implements Serializable {

    private static final long serialVersionUID = 1L;
}

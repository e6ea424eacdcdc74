package com.appdynamics.mobileapp.dto.v7.tracking;

import java.io.Serializable;

public class UserTraitsV7 implements Serializable {

    private static final long serialVersionUID = 1L;
}

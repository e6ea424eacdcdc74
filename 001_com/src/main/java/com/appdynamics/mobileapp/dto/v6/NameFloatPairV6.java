package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class NameFloatPairV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private float value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }
}

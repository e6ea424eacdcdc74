package com.appdynamics.controller.piidelete.dto;

public class Error {
    private String string;
    private Object value;

    public Error() {
    }

    public Error(String string, Object value) {
        this.string = string;
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public Object getValue() {
        return value;
    }
}

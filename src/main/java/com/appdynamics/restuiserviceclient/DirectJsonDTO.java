/*
 * Wraps a value as its JSON text. The constructor and the setter both serialize the given object
 * with a new Jackson ObjectMapper, so getJsonObject returns a String, and serialization errors
 * surface as RuntimeExceptions.
 */
package com.appdynamics.restuiserviceclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@SuppressWarnings("unused")
public class DirectJsonDTO {

    private Object jsonObject;

    public DirectJsonDTO(Object jsonObject) {
        setJsonObject(jsonObject);
    }

    public Object getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(Object jsonObject) {
        try {
            this.jsonObject = new ObjectMapper().writeValueAsString(jsonObject);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Jackson mix-in that maps the JSON keys errorName, count and errorsPerMinute onto the target
 * constructor taking a String and two floats.
 */
package com.appdynamics.restuiserviceclient;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class ErrorADDStatsMixIn {
        ErrorADDStatsMixIn(@JsonProperty("errorName") String errorName,
                           @JsonProperty("count") float count,
                           @JsonProperty("errorsPerMinute") float errorsPerMinute) {
            // do nothing
        }

    }

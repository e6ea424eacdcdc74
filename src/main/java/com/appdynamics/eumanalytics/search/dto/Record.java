/*
 * Serializable base class with no fields; WebSessionRecordBase extends it and inherits nothing
 * else from it.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;
}

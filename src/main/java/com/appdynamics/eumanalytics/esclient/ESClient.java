/*
 * Interface with no methods; ESClientRest implements it.
 */
package com.appdynamics.eumanalytics.esclient;

public interface ESClient {
}

/*
 * Contract for building the set of backend meter references for one account, given its account id
 * string.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.platform.services.metering.model.id.MeterReference;

import java.util.Set;

public interface BackendMeterReferenceFactory {

    Set<MeterReference> getReferences(String mdsAccountId);

}

/*
 * Resolves an EUM key to the id of its application diagnostic data entry, creating or renaming
 * that entry as needed.
 */
package com.appdynamics.eum.dis.core.add;

import com.appdynamics.dis.adds.ADDType;
import com.google.common.base.Optional;

public interface EUMCloudADDProcessor {

    long lookupOrRegisterOrUpdateADD(long appId, String controllerId, long mobileApplicationId, ADDType addType, String key, Optional<String> name, Optional<String> summary);
}

package com.appdynamics.eum.dis.core.add;

import com.appdynamics.dis.adds.ADDType;
import com.google.common.base.Optional;

public interface EUMCloudADDProcessor {

    long lookupOrRegisterOrUpdateADD(long id, String value, long id2, ADDType aDDType, String value2, Optional<String> optional, Optional<String> optional2);
}

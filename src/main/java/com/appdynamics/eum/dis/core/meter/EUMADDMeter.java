package com.appdynamics.eum.dis.core.meter;

import com.appdynamics.dis.adds.ADDType;

public interface EUMADDMeter {

    void syncADDsCountsWithDB(int appId, String controllerId);

    /**
     * Counts one more ADD of the type, included when includeIfTrueExcludeIfFalse is true and
     * excluded otherwise, against the limit of its bucket.
     *
     * @param mobileApplicationId the mobile application of a mobile request, or 0
     * @return false, counting nothing, when the limit is reached
     */
    boolean checkADDsLimitAndBumpCountOrFalse(long appId, String controllerId, long mobileApplicationId,
                                              ADDType addType, boolean includeIfTrueExcludeIfFalse);
}

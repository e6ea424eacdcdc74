/*
 * Gives the discovery apply-config result a readable toString that shows its status and its
 * conflicting rule names.
 */
package com.appdynamics.restuiserviceclient.bt;

import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;

import java.util.Arrays;

public class BTDiscoveryApplyConfigResultDTO extends BTDiscoveryApplyConfigResult {


    @Override
    public String toString() {
        String[] conflictingRules = getConflictingRules();
        // A null rule array is printed as an empty list, so the output reads "conflicting rules
        // =[]" instead of failing on length.
        if (null == conflictingRules) {
            conflictingRules = new String[0];
        }
        String[] ruleNames = new String[conflictingRules.length];
        for(int i =0 ;i< conflictingRules.length; i++)
        {
        	ruleNames[i] = conflictingRules[i];
        }
        return "TransientBTDiscoveryResult{" +
                "status = " + getStatus() +
                ", conflicting rules =" + Arrays.toString(ruleNames ) +
                '}';
    }
}

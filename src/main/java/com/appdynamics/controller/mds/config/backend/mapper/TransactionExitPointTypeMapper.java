package com.appdynamics.controller.mds.config.backend.mapper;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/*
 - Given an exit point type value, keep it if it matches a known TransactionExitPointType (ignoring case).
 - If the value doesn't exist, then map it to "CUSTOM"
*/
public class TransactionExitPointTypeMapper {

    private static final String CUSTOM = "CUSTOM";

    private TransactionExitPointTypeMapper() {
    }

    /**
     * Built once from the enum names, lower-cased, so lookups ignore case.
     */
    private static final Set<String> KNOWN_PRIMARY_EXIT_POINT_TYPES =
            Arrays.stream(
                    TransactionExitPointType.values())
                    .map(Enum::name)
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());


    /**
     * A known value is returned with its original casing, not the enum's. Any other value becomes
     * "CUSTOM". A null argument throws NullPointerException.
     */
    static String getTransactionExitPointType(String transactionExitPointType){
        final String valueToCheckAgainst = transactionExitPointType.toLowerCase(); //exitPoint has a lower and upper case

        if(KNOWN_PRIMARY_EXIT_POINT_TYPES.contains(valueToCheckAgainst)){
            return transactionExitPointType;
        }
        return CUSTOM;
    }
}

package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Converts between entry point type constants and their strings.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionEntryPointTypeStringHelper {
    public static String getString(TransactionEntryPointType type) {
        return type == null ? null : type.name();
    }

    /**
     * Throws IllegalArgumentException when the string names no constant.
     */
    public static TransactionEntryPointType getEnum(String type) {
        return type == null ? null : TransactionEntryPointType.valueOf(type);
    }
}

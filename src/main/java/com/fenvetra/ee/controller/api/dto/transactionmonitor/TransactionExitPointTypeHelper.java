package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Facts about exit point types.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionExitPointTypeHelper {
    private static final Set<String> asynchronousTypes = new HashSet<String>(Arrays.asList(
            TransactionExitPointType.JMS.name(), TransactionExitPointType.RABBITMQ.name()));

    /**
     * True when calls of the named exit type wait for their response; message queue types do not.
     */
    public static boolean isSynchronous(String exitPointType) {
        return exitPointType == null || !asynchronousTypes.contains(exitPointType);
    }
}

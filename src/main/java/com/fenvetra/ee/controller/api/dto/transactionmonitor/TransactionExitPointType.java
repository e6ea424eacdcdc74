package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The kinds of exit calls a transaction makes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum TransactionExitPointType {
    HTTP,
    JDBC,
    ADODOTNET,
    DB,
    CACHE,
    CASSANDRA,
    THRIFT,
    RABBITMQ,
    WEB_SERVICE,
    WEBSOCKET,
    JMS,
    RMI,
    WCF,
    DOTNETRemoting,
    CUSTOM,
    UNKNOWN;

    /**
     * The names of the given types joined with the separator, or null for a null array.
     */
    public static String buildString(String[] types, String separator) {
        if (types == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(types[i]);
        }
        return builder.toString();
    }
}

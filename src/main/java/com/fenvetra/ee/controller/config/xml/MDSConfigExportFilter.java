/*
 * Holds the scope, transaction type, entry point type and rule name used to filter a config
 * export.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import lombok.Data;
import lombok.NonNull;

@Data
public class MDSConfigExportFilter {
    private final String scopeName;
    /**
     * Lombok makes the generated constructor reject a null transaction type.
     */
    @NonNull
    private final Config.TxMatchRule.Type transactionConfigType;
    private final ConfigXmlTranslator.EntryPointType entryPointType;
    private final String ruleName;
}

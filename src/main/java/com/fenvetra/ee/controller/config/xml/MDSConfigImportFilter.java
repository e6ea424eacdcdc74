/*
 * Immutable value naming which imported configuration to keep: a scope name, a transaction
 * match-rule type, an entry point type, a rule name and an enabled flag. Lombok generates getters,
 * equals/hashCode and toString over all five fields, so filters holding the same values compare
 * equal.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class MDSConfigImportFilter {
    private final String scopeName;
    @NonNull
    private final Config.TxMatchRule.Type transactionConfigType;
    private final ConfigXmlTranslator.EntryPointType entryPointType;
    private final String ruleName;
    private final boolean enabled;

    /**
     * Always yields an enabled filter; a disabled filter comes only from empty().
     */
    public MDSConfigImportFilter(String scopeName,
                                 Config.TxMatchRule.Type transactionConfigType,
                                 ConfigXmlTranslator.EntryPointType entryPointType,
                                 String ruleName) {
        this(scopeName, transactionConfigType, entryPointType, ruleName, true);
    }

    private MDSConfigImportFilter(String scopeName,
                                  Config.TxMatchRule.Type transactionConfigType,
                                  ConfigXmlTranslator.EntryPointType entryPointType,
                                  String ruleName,
                                  boolean isEnabled) {
        this.scopeName = scopeName;
        this.transactionConfigType = transactionConfigType;
        this.entryPointType = entryPointType;
        this.ruleName = ruleName;
        this.enabled = isEnabled;
    }

    /**
     * Every field is null and isEnabled() returns false, which sets this filter apart from any
     * filter built through the public constructor.
     */
    public static MDSConfigImportFilter empty() {
        return new MDSConfigImportFilter(null, null, null, null, false);
    }
}

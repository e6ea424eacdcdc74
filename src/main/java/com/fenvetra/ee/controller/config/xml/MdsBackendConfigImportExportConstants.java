/*
 * Element and attribute names for the backend configuration XML export, visible only inside this
 * package. Names containing LIST or ROOT mark elements. The rest, including RULE_BACKEND_TYPE,
 * RULE_CORRELATION_ENABLED and SCOPE_NAME, are attributes set on rule or mapping elements.
 */
package com.fenvetra.ee.controller.config.xml;

public class MdsBackendConfigImportExportConstants {

    static final String SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT = "scope-rule-mapping-list";
    static final String SCOPE_RULE_MAPPING_ROOT_ELEMENT = "scope-rule-mapping";
    static final String RULE_LIST_ELEMENT = "rule-list";
    /**
     * Names both the full rule elements in the rule list and the name-only rule children of each
     * mapping.
     */
    static final String RULE_ROOT_ELEMENT = "rule";


    static final String SCOPE_LIST_ELEMENT = "scope-list";
    static final String SCOPE_NAME_ATTR = "scope-name";


    static final String RULE_MATCH_CONDITION = "rule-match-condition";
    static final String RULE_NAMING_CONFIG = "rule-naming-config";

    static final String RULE_PRIORITY_ATTR = "priority";
    static final String RULE_BACKEND_TYPE = "rule-backend-type";
    static final String RULE_ENABLED_ATTR = "enabled";
    static final String RULE_CORRELATION_ENABLED = "rule-correlation-enabled";
    static final String RULE_NAME_ATTR = "rule-name";


    /**
     * Holds the same text as SCOPE_NAME_ATTR. The writer sets this one on rule elements and
     * SCOPE_NAME_ATTR on mapping elements, so both carry an attribute with the same name.
     */
    static final String SCOPE_NAME = "scope-name";

}

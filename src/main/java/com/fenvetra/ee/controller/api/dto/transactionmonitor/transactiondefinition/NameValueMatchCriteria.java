/*
 * Pairs a property name with the StringMatch its value is tested against, as a persistent object
 * with a getter and setter for each part.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A property name with the match its value must meet.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class NameValueMatchCriteria extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private StringMatch valueMatchCriteria;

    public NameValueMatchCriteria() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StringMatch getValueMatchCriteria() {
        return valueMatchCriteria;
    }

    public void setValueMatchCriteria(StringMatch valueMatchCriteria) {
        this.valueMatchCriteria = valueMatchCriteria;
    }

    @Override
    public String toString() {
        // Gives name=match text; a missing name or match prints as null, so a name "user" with no
        // match gives "user=null".
        return name + "=" + valueMatchCriteria;
    }
}

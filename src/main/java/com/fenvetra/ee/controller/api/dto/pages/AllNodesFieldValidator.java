package com.fenvetra.ee.controller.api.dto.pages;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AllNodesFieldValidator {
    public static final String NODE_NAME = "NODE_NAME";
    public static final String TIER = "TIER";


    /**
     * Checks that the given name is one of the accepted common enum names.
     *
     * @param enumName the enum name to check
     * @throws ValidationException if the name is not accepted
     */
    public static void validate(String enumName) throws ValidationException {
        if (enumName.equals(NODE_NAME)) {
            return;
        }
        if (enumName.equals(TIER)) {
            return;
        }

        throw new ValidationException("Validation check for enum name: " + enumName +
                ".  It is expected that common enum name comes from AllNodesFieldValidator.");
    }
}

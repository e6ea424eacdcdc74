/*
 * Holds an application-scoped info point setup: a JSON definition string and the POJO method it
 * targets. deepCopy builds a new instance, copies the inherited name, name-unique flag and
 * application id, and then copies this class's own two fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class InfoPointGathererConfig extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;

    private String jsonDefinition;
    private POJOMethodDefinition methodDefinition;

    /**
     * A copy of this config with id and version reset, so it is stored as a new object.
     */
    public InfoPointGathererConfig deepCopy()
    {
        InfoPointGathererConfig copy = new InfoPointGathererConfig();
        copy.setName(getName());
        copy.setNameUnique(isNameUnique());
        copy.setApplicationId(getApplicationId());
        // Runs after the inherited fields are set; both values are passed as references, so the
        // copy and the original share the same POJOMethodDefinition object.
        copyFieldsTo(copy);
        return copy;
    }

    private void copyFieldsTo(InfoPointGathererConfig target)
    {
        target.setJsonDefinition(this.jsonDefinition);
        target.setMethodDefinition(this.methodDefinition);
    }

    public String getJsonDefinition()
    {
        return jsonDefinition;
    }

    public void setJsonDefinition(String jsonDefinition)
    {
        this.jsonDefinition = jsonDefinition;
    }

    public POJOMethodDefinition getMethodDefinition()
    {
        return methodDefinition;
    }

    public void setMethodDefinition(POJOMethodDefinition methodDefinition)
    {
        this.methodDefinition = methodDefinition;
    }
}

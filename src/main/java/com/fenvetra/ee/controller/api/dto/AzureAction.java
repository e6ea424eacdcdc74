package com.fenvetra.ee.controller.api.dto;

public class AzureAction extends Action
{
    private static final long serialVersionUID = 1L;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        AzureAction newItem = new AzureAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    private void copyFieldsTo(AzureAction target)
    {
    }
}

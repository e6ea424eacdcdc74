package com.fenvetra.ee.controller.api.dto;

public class CustomAction extends Action
{
    private static final long serialVersionUID = 1L;

    private String customType;
    private String tag;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        CustomAction newItem = new CustomAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    private void copyFieldsTo(CustomAction target)
    {
        target.setCustomType(this.customType);
        target.setTag(this.tag);
    }

    public String getCustomType()
    {
        return customType;
    }

    public void setCustomType(String customType)
    {
        this.customType = customType;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    /**
     * As the entity's: the user-supplied tag is the action tag policies name the action by.
     */
    @Override
    public String getActionTag()
    {
        return tag;
    }
}

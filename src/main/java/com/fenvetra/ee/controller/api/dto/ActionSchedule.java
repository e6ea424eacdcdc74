package com.fenvetra.ee.controller.api.dto;

import org.apache.commons.lang3.SerializationUtils;

public class ActionSchedule extends Schedule
{
    private static final long serialVersionUID = 1L;

    private Action[] actions;

    /**
     * The copy is bound to the given application. The id is set to 0 rather than copied, while the
     * schedule fields and name are carried over. The actions are copied by serialization, so
     * changing the copy's actions leaves this schedule's as they were.
     */
    @Override
    public Schedule deepCopy(Application app)
    {
        ActionSchedule newSchedule = new ActionSchedule();
        newSchedule.setApplicationId(app.getId());
        newSchedule.setCronExpr(getCronExpr());
        newSchedule.setDesc(getDesc());
        newSchedule.setDisplayProperties(getDisplayProperties());
        newSchedule.setId(0L);
        newSchedule.setName(getName());
        copyFieldsTo(newSchedule);
        return newSchedule;
    }

    private void copyFieldsTo(ActionSchedule target)
    {
        target.setActions(SerializationUtils.clone(this.actions));
    }

    public Action[] getActions()
    {
        return actions;
    }

    public void setActions(Action[] actions)
    {
        this.actions = actions;
    }
}

package com.fenvetra.ee.controller.api.dto;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import org.testng.annotations.Test;

/**
 * A schedule copied for another application has actions of its own: editing them leaves the
 * source schedule's actions as they were.
 */
public class ActionScheduleTest {

    @Test
    public void editingTheActionsOfACopyLeavesTheSourcesActions() {
        EmailAction action = new EmailAction();
        action.setSubject("nightly");
        ActionSchedule source = new ActionSchedule();
        source.setActions(new Action[] {action});
        Application otherApp = new Application();
        otherApp.setId(9L);

        ActionSchedule copy = (ActionSchedule) source.deepCopy(otherApp);
        ((EmailAction) copy.getActions()[0]).setSubject("weekly");
        copy.getActions()[0] = new SMSAction();

        assertSame(source.getActions()[0], action);
        assertEquals(action.getSubject(), "nightly");
    }
}

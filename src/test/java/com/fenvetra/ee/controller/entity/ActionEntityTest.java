/*
 * Builds each kind of action entity inside an application and checks the action tag its DTO
 * carries, and checks that a script action with no log paths or outputs converts to empty arrays.
 */
package com.fenvetra.ee.controller.entity;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.RunLocalScriptAction;

import org.testng.annotations.Test;

/**
 * A policy's export names each of its actions by the entity's action tag; its import looks the
 * application's actions up by the tag of their DTOs. Both must agree for every kind of action.
 */
public class ActionEntityTest {

    /**
     * Gives an action application id 3, id 7 and a name, and returns the same typed entity so
     * callers can go on setting fields specific to its kind.
     */
    private static <E extends ActionEntity<?>> E inApplication(E action, String name) {
        ApplicationEntity application = new ApplicationEntity();
        application.setId(3L);
        action.setApplication(application);
        action.setId(7L);
        action.setName(name);
        return action;
    }

    @Test
    public void dtoGivesTheActionTagOfItsEntity() {
        CustomActionEntity custom = inApplication(new CustomActionEntity(), "Custom Action - 1");
        custom.setTag("action1");
        EmailActionEntity email = inApplication(new EmailActionEntity(), "Mail ops");
        email.setToAddress("ops@example.com");
        SMSActionEntity sms = inApplication(new SMSActionEntity(), "Page ops");
        sms.setToNumber("5550100");
        ThreadDumpActionEntity threadDump = inApplication(new ThreadDumpActionEntity(), "Dump threads");

        // Each kind takes its tag from a different field: the custom action's tag, the email's
        // address and the SMS number; the thread dump's DTO must match the entity's own
        // getActionTag.
        assertEquals(custom.toDTO().getActionTag(), "action1");
        assertEquals(email.toDTO().getActionTag(), "ops@example.com");
        assertEquals(sms.toDTO().getActionTag(), "5550100");
        assertEquals(threadDump.toDTO().getActionTag(), threadDump.getActionTag());
    }

    @Test
    public void scriptActionWithoutLogPathsOrOutputsGivesEmptyArrays() {
        RunLocalScriptActionEntity script = inApplication(new RunLocalScriptActionEntity(), "Run cleanup");
        // Only the script path is set, yet the DTO must still hold non-null arrays of length 0.
        script.setScriptPath("cleanup.sh");

        RunLocalScriptAction dto = script.toDTO();
        assertEquals(dto.getLogPaths().length, 0);
        assertEquals(dto.getScriptOutputs().length, 0);
    }
}

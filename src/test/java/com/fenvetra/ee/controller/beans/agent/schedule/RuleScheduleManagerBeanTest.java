/*
 * Checks that updating a rule schedule fails with an IllegalObjectStateException naming the
 * schedule when the new end-time cron expression cannot be parsed. An anonymous subclass returns a
 * mocked stored entity from getConfigEntity and passes _update straight through, so
 * updateScheduleInternalAfterSecurityCheck runs without storage.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;

import org.testng.annotations.Test;

/**
 * An update is refused when the new cron expressions do not parse, before any Quartz job is
 * touched.
 */
public class RuleScheduleManagerBeanTest {

    @Test
    public void anUpdateToAnEndTimeThatDoesNotParseIsRefused() {
        // Both Quartz cron fields hold seconds, minutes, hours, "?" for day of month, every month,
        // and days 2-6 of the week.
        RuleSchedule oldSchedule = schedule("0 0 17 ? * 2-6");
        // Only the end time is unparseable, because schedule() always sets the same valid start
        // expression.
        RuleSchedule newSchedule = schedule("every evening");
        RuleScheduleEntity oldEntity = mock(RuleScheduleEntity.class);
        when(oldEntity.toDTO()).thenReturn(oldSchedule);
        // getConfigEntity supplies the old schedule through the mocked entity's toDTO.
        RuleScheduleManagerBean bean = new RuleScheduleManagerBean() {
            @Override
            public RuleScheduleEntity getConfigEntity(long id, boolean throwExceptionOnError) {
                return oldEntity;
            }

            @Override
            protected RuleSchedule _update(RuleSchedule object) {
                return object;
            }
        };

        IllegalObjectStateException e = expectThrows(IllegalObjectStateException.class,
                () -> bean.updateScheduleInternalAfterSecurityCheck(newSchedule, true));
        // The message is matched by prefix only, because the text after "Cause:" comes from the
        // cron parser.
        assertTrue(e.getMessage().startsWith("Error adding quartz schedule: Weekdays. Cause:"), e.getMessage());
    }

    /**
     * Every schedule built here has id 3, name "Weekdays" and the same start cron; only the end
     * time varies.
     */
    private static RuleSchedule schedule(String endTimeCronExpr) {
        RuleSchedule schedule = new RuleSchedule();
        schedule.setId(3L);
        schedule.setName("Weekdays");
        schedule.setCronExpr("0 0 8 ? * 2-6");
        schedule.setEndTimeCronExpr(endTimeCronExpr);
        return schedule;
    }
}

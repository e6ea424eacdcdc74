package com.fenvetra.ee.controller.beans.validation;

import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the schedule timer tasks. A task can be switched off one by one by naming its class
 * (simple name) in the comma separated system property {@value #DISABLED_TIMERS_PROPERTY}.
 */
public abstract class BaseSchedulerTimerTask implements ISchedulerTimerTask {

    public static final String DISABLED_TIMERS_PROPERTY = "appdynamics.controller.disabled.timer.tasks";

    /**
     * Checks the class and its superclasses, so a container proxy of the bean counts under the
     * bean's own name.
     */
    protected boolean isTimerDisabled() {
        String value = System.getProperty(DISABLED_TIMERS_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        Set<String> disabled = new HashSet<String>();
        for (String name : Arrays.asList(value.split(","))) {
            disabled.add(name.trim());
        }
        for (Class<?> type = getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (disabled.contains(type.getSimpleName()) || disabled.contains(type.getName())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Assembles a ThreadDumpAction through chained setters on one shared action object. By default it
 * takes one sample at a 500-millisecond interval with adjudication off. addApplication resolves
 * the application id by name through ApplicationManager, and build returns the same object.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.ThreadDumpAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class ThreadDumpActionBuilder {

    private ThreadDumpAction threadDumpAction = new ThreadDumpAction();
    private ApplicationManager appManager = new ApplicationManager();

    /**
     * The default name ends in the current epoch milliseconds, so builders created in the same
     * millisecond produce the same name.
     */
    public ThreadDumpActionBuilder() {
        this.threadDumpAction.setName("ThreadDump Action - " + System.currentTimeMillis());
        this.threadDumpAction.setAdjudicate(false);
        this.threadDumpAction.setNumberOfSamples(1);
        this.threadDumpAction.setSamplingIntervalMills(500);
        this.threadDumpAction.setDescription("Test ThreadDump Action");
    }

    public ThreadDumpActionBuilder addName(String name) {
        this.threadDumpAction.setName(name);
        return this;
    }

    public ThreadDumpActionBuilder addApplication(String applicationName) throws ServerException {
        this.threadDumpAction.setApplicationId(appManager.getApplicationId(applicationName));
        return this;
    }

    /**
     * The sample count and the interval are independent settings, stored as given without checks.
     * For example, 5 samples at 500 ms are requested 500 ms apart.
     */
    public ThreadDumpActionBuilder addNumberOfSamples(int numberOfSamples) {
        this.threadDumpAction.setNumberOfSamples(numberOfSamples);
        return this;
    }

    public ThreadDumpActionBuilder addSamplingIntervalMills(int samplingIntervalMills) {
        this.threadDumpAction.setSamplingIntervalMills(samplingIntervalMills);
        return this;
    }

    public ThreadDumpActionBuilder addDescription(String description) {
        this.threadDumpAction.setDescription(description);
        return this;
    }

    public ThreadDumpActionBuilder addAdjudication(boolean isAdjudicate) {
        this.threadDumpAction.setAdjudicate(isAdjudicate);
        return this;
    }

    /**
     * Setting an email does not turn adjudication on. That is controlled only by addAdjudication.
     */
    public ThreadDumpActionBuilder addAdjudicatorEmail(String adjudicatorEmail) {
        this.threadDumpAction.setAdjudicatorEmail(adjudicatorEmail);
        return this;
    }

    /**
     * Returns the live action object, not a copy.
     */
    public ThreadDumpAction build() {
        return this.threadDumpAction;
    }
}

/*
 * A base for update strategies that stores a fixed failure message and allows up to 60 tries, with
 * a random pause between them.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Random;

/**
 * Defines common arguments and methods for concrete {@link IEntityUpdateStrategy} subclasses
 *
 */
public abstract class AEntityUpdateStrategy<T extends AEntity> implements IEntityUpdateStrategy<T> {
    private final String failureMsg;

    public AEntityUpdateStrategy(String failureMsg) {
        this.failureMsg = failureMsg;
    }

    @Override
    public String getFailureMessage() {
        return this.failureMsg;
    }

    @Override
    public int getMaxNumberTries() {
        return 60;
    }

    @Override
    public long getSleepTimeBetweenTries() {
        Random random = new Random();
        // A fresh Random each call gives a pause of 100 to 1099 ms.
        return 100 + random.nextInt(1000);
    }
}

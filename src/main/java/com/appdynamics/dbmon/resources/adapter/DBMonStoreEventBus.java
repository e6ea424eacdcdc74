package com.appdynamics.dbmon.resources.adapter;

import com.google.common.eventbus.EventBus;
import com.google.inject.Singleton;

/**
 * Carries the notice that the database monitoring stores of an account changed: the account id
 * is posted, and subscribers such as the controller synchronizer receive it.
 */
@Singleton
public class DBMonStoreEventBus extends EventBus {

    public DBMonStoreEventBus() {
        super("dbmon-store");
    }
}

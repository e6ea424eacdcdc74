/*
 * Mutable holder that pairs an internal event with the account it is converted for, passed as one
 * argument to the packet converter; both fields stay null until their setters run.
 */
package com.appdynamics.events.dis.util;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.beans.events.EventInternal;

public class EventInternalData {
    private EventInternal eventInternal;
    private AccountProto.Account account;

    public void setEventInternal(EventInternal eventInternal) {
        this.eventInternal = eventInternal;
    }

    public void setAccount(AccountProto.Account account) {
        this.account = account;
    }

    public EventInternal getEventInternal() {
        return eventInternal;
    }

    public AccountProto.Account getAccount() {
        return account;
    }
}

/*
 * Holds one transaction configuration in two shapes, an older match-point configuration object and
 * a list of protobuf rules, together with the time it last changed. It is a plain mutable bean:
 * the setters store what they are given and do no checks or locking.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;

import java.util.List;

public class TxConfigHolder {

    private TransactionMatchPointConfigurations txConfigInPre4Dot3Format;
    private List<Config.Rule> txConfigIn4Dot3Format;
    /**
     * Stays 0 until setLastChangeTimestamp is called, because a long field defaults to zero.
     */
    private long lastChangeTimestamp;

    public TransactionMatchPointConfigurations getTxConfigInPre4Dot3Format() {
        return txConfigInPre4Dot3Format;
    }

    public void setTxConfigInPre4Dot3Format(TransactionMatchPointConfigurations txConfigInPre4Dot3Format) {
        this.txConfigInPre4Dot3Format = txConfigInPre4Dot3Format;
    }

    public List<Config.Rule> getTxConfigIn4Dot3Format() {
        return txConfigIn4Dot3Format;
    }

    public void setTxConfigIn4Dot3Format(List<Config.Rule> txConfigIn4Dot3Format) {
        this.txConfigIn4Dot3Format = txConfigIn4Dot3Format;
    }

    public long getLastChangeTimestamp() {
        return lastChangeTimestamp;
    }

    public void setLastChangeTimestamp(long lastChangeTimestamp) {
        this.lastChangeTimestamp = lastChangeTimestamp;
    }
}

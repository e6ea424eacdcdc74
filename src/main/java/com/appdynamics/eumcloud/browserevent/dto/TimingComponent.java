package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

/**
 * Holds five nullable Long parts that split a time into core front end, CDN, core backend, core
 * connection and third party, each readable only through its getter.
 */
public class TimingComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each part is a boxed Long, so an absent part is null rather than 0, and unboxing it into a
     * long throws a NullPointerException.
     */
    private Long coreFrontEnd;
    private Long cdn;
    private Long coreBackend;
    private Long coreConnection;
    private Long thirdParty;

    public Long getCoreFrontEnd() {
        return coreFrontEnd;
    }

    public Long getCdn() {
        return cdn;
    }

    public Long getCoreBackend() {
        return coreBackend;
    }

    public Long getCoreConnection() {
        return coreConnection;
    }

    public Long getThirdParty() {
        return thirdParty;
    }
}

package com.appdynamics.eum.dis.core.meter;

public interface EUMADDMeter {

    void syncADDsCountsWithDB(int count, String value);
}

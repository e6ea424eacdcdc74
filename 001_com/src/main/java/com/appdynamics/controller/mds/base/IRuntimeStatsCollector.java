package com.appdynamics.controller.mds.base;

public interface IRuntimeStatsCollector {

    void updateStatsOnApplicationRemoval(long applicationId);

    void updateStatsOnObjectAddition(long accountId, long applicationId);

    void updateStatsOnObjectRemoval(long accountId, long applicationId);

    void updateStatsOnObjectAddition(Object[] objects);

    void updateStatsOnObjectRemoval(Object[] objects);
}

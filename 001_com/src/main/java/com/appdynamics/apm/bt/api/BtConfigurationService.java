package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.BTThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BtConfigurationService {

    void setApplicationBtRequestThresholds(long applicationId, BTRequestThresholds requestThresholds, boolean arg, boolean arg3);

    void setBtDataGathererConfigs(long businessTransactionId, long[] dataGathererConfigId);

    void setBtRequestThresholds(long[] businessTransactionIds, BTRequestThresholds requestThresholds);

    void updateBtRequestThresholds(long applicationId, BTThresholds[] btThresholdArray) throws ServerException;
}

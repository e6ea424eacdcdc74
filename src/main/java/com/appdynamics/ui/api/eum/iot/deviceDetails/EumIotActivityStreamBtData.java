/*
 * Carries the reply of getActivityStreamBtData: the resolved BT details for waterfall elements,
 * plus the business transactions those details refer to.
 */
package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElementBtData;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

/**
 * Container for business transactions that are associated with {@link com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement}
 *
 */
@UiCodeGen
public class EumIotActivityStreamBtData {
    /**
     * These are the per-element BT details, kept apart from the transaction list below.
     */
    public List<WaterfallElementBtData> waterfallElementBtDataItems;

    public List<EumBusinessTransaction> eumBusinessTransactions;
}

/*
 * Response wrapper pairing an array of per-tier health summaries with a flag telling whether
 * fetching has finished. It offers a no-argument constructor with setters as well as an all-fields
 * constructor, and equals and hashCode compare the array element by element rather than by
 * reference.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@AS3CodeGen(exclude = true) @UiCodeGen @TSCodeGen(exclude = true)
public class FederatedTierHealthResponse {

    private FederatedTierHealthData[] federatedTierHealthData;
    private boolean finishedFetching;

    public FederatedTierHealthData[] getFederatedTierHealthData() {
        return federatedTierHealthData;
    }

    public boolean isFinishedFetching() {
        return finishedFetching;
    }

    public void setFinishedFetching(boolean finishedFetching) {
        this.finishedFetching = finishedFetching;
    }

    public void setFederatedTierHealthData(FederatedTierHealthData[] federatedTierHealthData) {
        this.federatedTierHealthData = federatedTierHealthData;
    }

    public FederatedTierHealthResponse() {
    }

    public FederatedTierHealthResponse(FederatedTierHealthData[] federatedTierHealthData, boolean finishedFetching) {
        // The array is stored as given, not copied, so later changes to the caller's array show
        // through getFederatedTierHealthData.
        this.federatedTierHealthData = federatedTierHealthData;
        this.finishedFetching = finishedFetching;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FederatedTierHealthResponse that = (FederatedTierHealthResponse) o;

        if (finishedFetching != that.finishedFetching) return false;
        // Arrays.equals treats two null arrays as equal and compares elements with
        // FederatedTierHealthData.equals, which matches Arrays.hashCode below, which gives 0 for a
        // null array.
        return Arrays.equals(federatedTierHealthData, that.federatedTierHealthData);

    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(federatedTierHealthData);
        result = 31 * result + (finishedFetching ? 1 : 0);
        return result;
    }
}

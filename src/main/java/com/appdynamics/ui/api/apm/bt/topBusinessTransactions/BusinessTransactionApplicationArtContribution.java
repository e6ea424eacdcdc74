/*
 * Mutable bean that pairs one business transaction's id and name with its BTListEntry row and a
 * float share of the application's ART; it has no logic beyond plain getters and setters.
 */
package com.appdynamics.ui.api.apm.bt.topBusinessTransactions;

import com.appdynamics.ui.api.apm.bt.BTListEntry;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Each instance is one element of the list that
 * getApplicationArtContributionForBusinessTransactions returns; every field keeps its Java default
 * of 0 or null until its setter runs.
 */
@UiCodeGen
public class BusinessTransactionApplicationArtContribution {

    private long businessTransactionId;
    private String businessTransactionName;
    private BTListEntry btListEntry;
    /**
     * Held exactly as set: nothing here checks its range or that the entries of one list add up to
     * any total.
     */
    private float percentageContributionToApplicationArt;

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public BTListEntry getBtListEntry() {
        return btListEntry;
    }

    public void setBtListEntry(BTListEntry btListEntry) {
        this.btListEntry = btListEntry;
    }

    public float getPercentageContributionToApplicationArt() {
        return percentageContributionToApplicationArt;
    }

    public void setPercentageContributionToApplicationArt(float percentageContributionToApplicationArt) {
        this.percentageContributionToApplicationArt = percentageContributionToApplicationArt;
    }
}

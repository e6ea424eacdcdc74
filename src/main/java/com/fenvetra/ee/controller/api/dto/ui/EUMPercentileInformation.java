package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.TreeSet;

/**
 * The percentiles configured for EUM, in configuration order, and which of them the user prefers. The preferred percentile is -1 and its index -1 when none is preferred.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPercentileInformation {
    private double[] percentiles = new double[0];
    private double preferredPercentile = -1;
    private int preferredPercentileIndex = -1;

    public double[] getPercentiles() {
        return percentiles;
    }

    public void setPercentiles(double[] percentiles) {
        this.percentiles = percentiles;
    }

    public double getPreferredPercentile() {
        return preferredPercentile;
    }

    public void setPreferredPercentile(double preferredPercentile) {
        this.preferredPercentile = preferredPercentile;
    }

    public int getPreferredPercentileIndex() {
        return preferredPercentileIndex;
    }

    public void setPreferredPercentileIndex(int preferredPercentileIndex) {
        this.preferredPercentileIndex = preferredPercentileIndex;
    }

    /**
     * Builds the master percentile list: the distinct percentiles of the web and mobile lists in
     * ascending order. The preferred index points at the given preferred percentile in that list, or
     * is -1 when it is not in it. Either input may be null.
     */
    public static EUMPercentileInformation getMasterPercentileInformation(EUMPercentileInformation web,
            EUMPercentileInformation mobile, double preferredPercentile) {
        TreeSet<Double> all = new TreeSet<Double>();
        for (EUMPercentileInformation info : new EUMPercentileInformation[] {web, mobile}) {
            if (info != null && info.getPercentiles() != null) {
                for (double percentile : info.getPercentiles()) {
                    all.add(percentile);
                }
            }
        }
        double[] percentiles = new double[all.size()];
        int preferredIndex = -1;
        int i = 0;
        for (Double percentile : all) {
            percentiles[i] = percentile;
            if (percentile == preferredPercentile) {
                preferredIndex = i;
            }
            i++;
        }
        EUMPercentileInformation master = new EUMPercentileInformation();
        master.setPercentiles(percentiles);
        master.setPreferredPercentile(preferredPercentile);
        master.setPreferredPercentileIndex(preferredIndex);
        return master;
    }
}

/*
 * Carries an application id, a synthetic flag, an array of ids and a confirm flag, which default
 * to 0, false, an empty array and true.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMDeletePageQuery {
    private long applicationId = 0;
    private boolean synthetic = false;
    private long[] addIds = {};
    private boolean confirm = true;

    public EUMDeletePageQuery() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    public long[] getAddIds() {
        return addIds;
    }

    /**
     * Stores the given array reference as is, so a later change to the caller's array shows here,
     * and null is accepted.
     */
    public void setAddIds(long[] addIds) {
        this.addIds = addIds;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }
}

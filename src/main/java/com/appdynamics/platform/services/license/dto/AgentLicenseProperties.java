/*
 * Wraps a single non-negative integer multiplier, with value equality on that number.
 */
package com.appdynamics.platform.services.license.dto;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class AgentLicenseProperties {
    private int multiplier;
    public AgentLicenseProperties(int multiplier) {
        // A negative value raises IllegalArgumentException; the no-arg constructor skips this
        // check and leaves multiplier at 0.
        Preconditions.checkArgument(multiplier >= 0, "multiplier is negative");
        this.multiplier = multiplier;
    }

    public AgentLicenseProperties(){

    }

    public int getMultiplier(){
        return this.multiplier;
    }

    public int setMultiplier() {
        return multiplier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AgentLicenseProperties that = (AgentLicenseProperties)o;
            // Boxes both ints and compares them, which gives the same result as comparing with ==.
            return Objects.equals(this.multiplier, that.multiplier);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.multiplier});
    }
}

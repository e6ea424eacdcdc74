/*
 * Abstract base for list entries that carry a duration, a hit count and a weight, with value
 * equality over those three values read through their getters. equals also asks the other object's
 * canEqual, so a subclass that overrides canEqual can refuse to equal a plain entry while the
 * relation stays symmetric.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)

public abstract class DBListEntry  {
	private double duration;
	private long hits;
	private double weight;

	

	/**
	 * @return the duration
	 */
	public double getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(double duration) {
		this.duration = duration;
	}

	/**
	 * @return the weight
	 */

	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * @return the hits
	 */
	public long getHits() {
		return hits;
	}

	/**
	 * @param hits
	 *            the hits to set
	 */
	public void setHits(long hits) {
		this.hits = hits;
	}



    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DBListEntry)) return false;
        final DBListEntry other = (DBListEntry) o;
        if (!other.canEqual((Object) this)) return false;
        // Double.compare counts NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
        // the Double.doubleToLongBits values used in hashCode.
        if (Double.compare(this.getDuration(), other.getDuration()) != 0)
            return false;
        if (this.getHits() != other.getHits()) return false;
        if (Double.compare(this.getWeight(), other.getWeight()) != 0)
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DBListEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $duration = Double.doubleToLongBits(this.getDuration());
        // Each 64-bit value is folded to 32 bits by XOR of its halves before the multiply by 59.
        // Duration 0.0, hits 1 and weight 0.0 give 59, then 3482, then 205438.
        result = result * PRIME + (int) ($duration >>> 32 ^ $duration);
        final long $hits = this.getHits();
        result = result * PRIME + (int) ($hits >>> 32 ^ $hits);
        final long $weight = Double.doubleToLongBits(this.getWeight());
        result = result * PRIME + (int) ($weight >>> 32 ^ $weight);
        return result;
    }
}

/*
 * Holds one named float value and picks the highest-valued pairs from an array. getTop copies the
 * non-null pairs into a list, sorts them by value from high to low and returns a prefix as a fresh
 * array, without changing the input.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class NameFloatPairV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private float value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    /**
     * @return a new array of at most count pairs, those of highest value first; null pairs are left
     * out
     */
    public static NameFloatPairV6[] getTop(NameFloatPairV6[] pairs, int count) {
        if (pairs == null) {
            return new NameFloatPairV6[0];
        }
        java.util.List<NameFloatPairV6> sorted = new java.util.ArrayList<NameFloatPairV6>();
        for (NameFloatPairV6 pair : pairs) {
            if (pair != null) {
                sorted.add(pair);
            }
        }
        // The arguments are swapped so larger values come first. List.sort is stable, so pairs
        // with equal values keep their input order.
        sorted.sort((a, b) -> Float.compare(b.value, a.value));
        // Clamps count to the range 0 to the list size. With 5 pairs, count 3 keeps 3, count 9
        // keeps 5 and count -2 keeps none.
        java.util.List<NameFloatPairV6> top = sorted.subList(0, Math.min(Math.max(count, 0), sorted.size()));
        return top.toArray(new NameFloatPairV6[0]);
    }
}

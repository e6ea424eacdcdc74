package com.appdynamics.metric.query;

import java.util.List;

public class MetricValueV2 {
    public static final String Builder = "Builder";
    private List<Integer> value;
    private Object count;
    private Object current;
    private Object sum;
    private Object groupCount;
    private Object min;
    private Object max;
    private Object occurrences;

    public List<Integer> getValue() {
        return value;
    }

    public Object getCount() {
        return count;
    }

    public Object getCurrent() {
        return current;
    }

    public Object getSum() {
        return sum;
    }

    public Object getGroupCount() {
        return groupCount;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

    public Object getOccurrences() {
        return occurrences;
    }
}

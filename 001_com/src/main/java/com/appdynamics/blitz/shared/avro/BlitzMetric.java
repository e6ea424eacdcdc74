package com.appdynamics.blitz.shared.avro;

public interface BlitzMetric {

    Object getCurrent();

    Object getMin();

    Object getMax();

    Object getSum();

    Object getCount();

    Object getGroupCount();
}

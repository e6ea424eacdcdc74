package com.appdynamics.eum.client.deps.org.apache.commons.lang3.tuple;

public class Pair<K, V> {
}

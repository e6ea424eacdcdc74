package com.appdynamics.apm.backend;

public class PurgerDeletedBackendInfo {
    private int arg;
    private long unresolvedBackendIdToStartFrom;

    public PurgerDeletedBackendInfo() {
    }

    public PurgerDeletedBackendInfo(int arg, long unresolvedBackendIdToStartFrom) {
        this.arg = arg;
        this.unresolvedBackendIdToStartFrom = unresolvedBackendIdToStartFrom;
    }

    public int getArg() {
        return arg;
    }

    public long getUnresolvedBackendIdToStartFrom() {
        return unresolvedBackendIdToStartFrom;
    }
}

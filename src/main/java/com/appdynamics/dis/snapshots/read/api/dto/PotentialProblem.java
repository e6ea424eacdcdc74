/*
 * Mutable bean for one reported problem: a type label, a name, a details text, a time in
 * milliseconds and an occurrence count. Fields stay null or zero until they are set. The analyzer
 * in this document fills them with the request guid as the name and a count of one.
 */
package com.appdynamics.dis.snapshots.read.api.dto;

/**
 * A likely cause of a slow or failed request, found in one of its snapshots.
 */
public class PotentialProblem {
    private String type;
    private String name;
    private String details;
    private long timeTakenInMillis;
    private int count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getTimeTakenInMillis() {
        return timeTakenInMillis;
    }

    public void setTimeTakenInMillis(long timeTakenInMillis) {
        this.timeTakenInMillis = timeTakenInMillis;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

package com.appdynamics.dis;

/**
 * One named write buffer of a MySQL writer and its size in megabytes.
 */
public class MySQLBufferConfiguration {

    private final String name;
    private final int sizeMb;

    public MySQLBufferConfiguration(String name, int sizeMb) {
        this.name = name;
        this.sizeMb = sizeMb;
    }

    public String getName() {
        return name;
    }

    public int getSizeMb() {
        return sizeMb;
    }
}

/*
 * Holds an x and a y coordinate as ints. Both read 0 until set and accept any int value, negatives
 * included.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ApplicationComponentVisualization implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int coordinateX;
    private int coordinateY;

    public int getCoordinateX()
    {
        return coordinateX;
    }

    public void setCoordinateX(int coordinateX)
    {
        this.coordinateX = coordinateX;
    }

    public int getCoordinateY()
    {
        return coordinateY;
    }

    public void setCoordinateY(int coordinateY)
    {
        this.coordinateY = coordinateY;
    }
}

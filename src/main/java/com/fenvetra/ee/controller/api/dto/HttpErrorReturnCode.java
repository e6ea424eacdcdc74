/*
 * Names a range of HTTP return codes by a lower and an upper int bound and carries a disable flag;
 * both constructors leave that flag false.
 */
package com.fenvetra.ee.controller.api.dto;

public class HttpErrorReturnCode extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private boolean disable;
    private int lowerBound;
    private String name;
    private int upperBound;

    public HttpErrorReturnCode()
    {
    }

    /**
     * Stores the bounds as given; nothing here checks that lowerBound is at most upperBound, or
     * that either one is a valid status code.
     */
    public HttpErrorReturnCode(String name, int lowerBound, int upperBound)
    {
        setName(name);
        setLowerBound(lowerBound);
        setUpperBound(upperBound);
    }

    public boolean isDisable()
    {
        return disable;
    }

    public void setDisable(boolean disable)
    {
        this.disable = disable;
    }

    public int getLowerBound()
    {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound)
    {
        this.lowerBound = lowerBound;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getUpperBound()
    {
        return upperBound;
    }

    public void setUpperBound(int upperBound)
    {
        this.upperBound = upperBound;
    }
}

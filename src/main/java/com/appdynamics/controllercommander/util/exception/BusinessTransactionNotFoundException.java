/*
 * Checked exception whose only state is the message passed up to Exception.
 */
package com.appdynamics.controllercommander.util.exception;

/**
 * Business Transaction not found
 */
public class BusinessTransactionNotFoundException extends Exception{
    public BusinessTransactionNotFoundException(String msg)
    {
        super(msg);
    }

}

/*
 * Declares token iteration and counting for splitting a string into tokens.
 */
package com.fenvetra.ee.util.spi;

/**
 * A StringTokenizer-like interface.
 */
public interface IStringTokenizer {

    boolean hasMoreElements();
    boolean hasMoreTokens();
    String nextToken();
    int countTokens();
    
}

package com.appdynamics.platform.services.common.javacc;

/**
 * A DQL predicate could not be parsed. The message names the position (0-based character offset)
 * and what was expected there.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int position;

    public ParseException(String message, int position) {
        super(message + " at position " + position);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

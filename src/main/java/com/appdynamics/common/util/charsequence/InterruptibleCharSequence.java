package com.appdynamics.common.util.charsequence;

/**
 * A CharSequence over a string that stops a regular expression match running on it when the
 * thread is interrupted: every character read checks the interrupt flag. One instance can be
 * reused for several strings through reinitialize.
 */
public class InterruptibleCharSequence implements CharSequence {

    private CharSequence inner;

    public InterruptibleCharSequence() {
        this("");
    }

    public InterruptibleCharSequence(CharSequence inner) {
        this.inner = inner;
    }

    public void reinitialize(CharSequence newInner) {
        this.inner = newInner;
    }

    @Override
    public char charAt(int index) {
        if (Thread.currentThread().isInterrupted()) {
            throw new RuntimeException(new InterruptedException("Interrupted while reading the character sequence"));
        }
        return inner.charAt(index);
    }

    @Override
    public int length() {
        return inner.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new InterruptibleCharSequence(inner.subSequence(start, end));
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}

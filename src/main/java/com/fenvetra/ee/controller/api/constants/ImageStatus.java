/*
 * States of an image: ready, a copy or save running, or failed.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ImageStatus
{
    READY,
    COPY_IN_PROGRESS,
    SAVE_IN_PROGRESS,
    COPY_FAILED,
    SAVE_FAILED
}

package com.fenvetra.ee.connectors.entity.api;

/**
 * Lifecycle states an image reports, including failure states for save and copy.
 */
public enum ImageState {
	SAVE_IN_PROGRESS, COPY_IN_PROGRESS, READY, SAVE_FAILED, COPY_FAILED;
}

package com.fenvetra.ee.connectors.entity.api;

/**
 * Kinds a property definition reports through getType: string or file.
 */
public enum PropertyType {
	STRING, FILE;
}

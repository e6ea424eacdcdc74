/*
 * Marks a key that uses only its first keySize() fields, placed by onMatch().
 */
package com.fenvetra.ee.controller.beans.util.index;

public interface SearchKey<I> {
	int keySize(); OnMatch onMatch();
}

/*
 * Single-argument callback that takes a value and returns nothing.
 */
package com.fenvetra.ee.controller.beans.util.stream;

interface Consumer<I> {
  void accept(I i);
}

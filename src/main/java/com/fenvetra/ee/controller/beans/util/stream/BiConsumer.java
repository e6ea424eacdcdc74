/*
 * Two-argument callback with no result, used to fold elements into containers.
 */
package com.fenvetra.ee.controller.beans.util.stream;

interface BiConsumer<I, J> {
  void accept(I i, J j);
}

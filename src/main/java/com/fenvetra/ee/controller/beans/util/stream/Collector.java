/*
 * Describes a reduction: supplier makes a container, accumulator folds elements in, combiner joins
 * containers, finisher yields the result.
 */
package com.fenvetra.ee.controller.beans.util.stream;

import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.util.Set;

interface Collector<I, C, R> {
  enum Characteristics {
    CONCURRENT, UNORDERED, IDENTITY_FINISH
  }

  Supplier<C> supplier();
  BiConsumer<C, I> accumulator();
  BinaryOperator<C> combiner();
  Function<C, R> finisher();
  Set<Characteristics> characteristics();
}

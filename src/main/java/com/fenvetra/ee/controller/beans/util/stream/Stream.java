/*
 * Wraps a supplier of an Iterable and runs collectors over it. Each collect call asks the supplier
 * again, so one Stream can be collected more than once. Of a Collector, only its supplier,
 * accumulator and finisher are used; its combiner and characteristics are never consulted.
 */
package com.fenvetra.ee.controller.beans.util.stream;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;

import java.util.Arrays;
import java.util.Collections;

public class Stream<I> {
  /**
   * Read once per collect call and never cached.
   */
  private final Supplier<? extends Iterable<I>> source;

  private Stream(Supplier<? extends Iterable<I>> source) {
    this.source = source;
  }
  
  public static <I> Stream<I> of(Supplier<? extends Iterable<I>> source) {
    return new Stream<I>(source);
  }

  public static <I> Stream<I> of(final Iterable<I> inputs) {
    return new Stream<I>(new Supplier<Iterable<I>>() {
      public Iterable<I> get() {
        return inputs;
      }
    });
  }

  /**
   * Arrays.asList wraps the array on each collect as a view, not a copy, so changes to the array
   * show up in later collects.
   */
  public static <I> Stream<I> of(final I...inputs) {
    return new Stream<I>(new Supplier<Iterable<I>>() {
      public Iterable<I> get() {
        return Arrays.asList(inputs);
      }
    });
  }

  public static <I> Stream<I> of(final I input) {
    return new Stream<I>(new Supplier<Iterable<I>>() {
      public Iterable<I> get() {
        return Collections.singleton(input);
      }
    });
  }

  public <C, R> R collect(Collector<? super I, C, R> collector) {
    return collect(collector.supplier(), collector.accumulator(), collector.finisher());
  }

  /**
   * Non-concurrent terminal operation. Returns the filled container as is.
   */
  public <C> C collect(Supplier<? extends C> supplier, BiConsumer<? super C, ? super I> accumulator) {
    return collect(supplier, accumulator, Functions.<C>identity());
  }

  /**
   * Terminal operation. Non-concurrent. A null source iterable yields the finished empty container.
   */
  public <C, R> R collect(Supplier<? extends C> supplier,
                          BiConsumer<? super C, ? super I> accumulator,
                          Function<? super C, ? extends R> finisher) {
    C container = supplier.get();
    Iterable<I> iterable = source.get();
    if (iterable != null) {
      // Elements are fed in the iterable's order, with one accumulator call each.
      for (I element : iterable) {
        accumulator.accept(container, element);
      }
    }
    return finisher.apply(container);
  }
}

/*
 * Builds Collector instances that Stream.collect runs over a sequence of elements. Each factory
 * packs a supplier, accumulator, combiner, finisher and characteristic set into CollectorImpl.
 * groupingBy, mapping and toMap compose the caller's functions with a downstream collector's
 * parts, while toList, toSet, toCollection and toImmutableSetMultimap take their accumulators and
 * combiners from Methods. Combiners built by mapMerger fold one map into another key by key. When
 * a collector's characteristics include IDENTITY_FINISH, its container is its result, and
 * groupingBy checks this to decide whether to add its own finishing pass.
 */
package com.fenvetra.ee.controller.beans.util.stream;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *   To be used with the collect(...) methods in {@link com.fenvetra.ee.controller.beans.util.stream.Stream}.
 * </p>
 * Similar to the {@link java.util.stream.Collectors} class that was introduced in Java 8.
 *
 */
@SuppressWarnings("all")
public class Collectors {
  /**
   * Preset characteristic sets shared by the factories below; each is wrapped unmodifiable, so one
   * instance can back many collectors.
   */
  static final Set<Collector.Characteristics> CH_CONCURRENT_ID
      = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.CONCURRENT,
                                               Collector.Characteristics.UNORDERED,
                                               Collector.Characteristics.IDENTITY_FINISH));
  static final Set<Collector.Characteristics> CH_CONCURRENT_NOID
      = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.CONCURRENT,
                                               Collector.Characteristics.UNORDERED));
  static final Set<Collector.Characteristics> CH_ID
      = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.IDENTITY_FINISH));
  static final Set<Collector.Characteristics> CH_UNORDERED
      = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.UNORDERED));
  static final Set<Collector.Characteristics> CH_UNORDERED_ID
      = Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.UNORDERED,
                                               Collector.Characteristics.IDENTITY_FINISH));
  /**
   * Empty set, so IDENTITY_FINISH is absent and the finisher has to run; groupingBy uses it when
   * it adds its own finisher.
   */
  static final Set<Collector.Characteristics> CH_NOID = Collections.emptySet();

  /**
   * Private constructor, so the class is never instantiated and only its static factories are
   * used.
   */
  private Collectors() {}

  /**
   * Groups into lists by delegating with toList as the downstream collector; the next overload
   * then supplies the map through Methods.newHashMap.
   */
  public static <I, K> Collector<I, ?, Map<K, List<I>>> groupingBy(Function<? super I, ? extends K> classifier) {
    return groupingBy(classifier, toList());
  }

  public static <I, K, C, R> Collector<I, ?, Map<K, R>> groupingBy(Function<? super I, ? extends K> classifier,
                                                                   Collector<? super I, C, R> downstream) {
    // The supplier from Methods.newHashMap is cast to the result map type; erasure means no
    // runtime check happens on this cast.
    return groupingBy(classifier, (Supplier<Map<K, R>>) Methods.newHashMap(), downstream);
  }

  /**
   * Accumulates into a map of per-key downstream containers (KC) and, unless the downstream finish
   * is the identity, turns that same map into a map of results (KR). mapKRFactory is reused as the
   * KC factory, so the map it creates has to hold both value types across the cast.
   */
  public static <I, K, R, C, KC extends Map<K, C>, KR extends Map<K, R>>
  Collector<I, ?, KR> groupingBy(Function<? super I, ? extends K> classifier,
                                 Supplier<KR> mapKRFactory,
                                 Collector<? super I, C, R> downstream) {
    // The downstream parts are fetched once, so every key's container shares the same supplier and
    // accumulator.
    final Supplier<C> downstreamSupplier = downstream.supplier();
    final BiConsumer<C, ? super I> downstreamAccumulator = downstream.accumulator();
    BiConsumer<KC, I> accumulator = new BiConsumer<KC, I>() {
      @Override
      public void accept(KC map, I input) {
        // The classifier picks the bucket; a null key is rejected with NullPointerException before
        // the map is touched.
        K key = classifier.apply(input);
        if (key == null) {
          throw new NullPointerException("element cannot be mapped to a null key");
        }
        // Containers are made lazily: for inputs "a", "bb", "cc" classified by length, "a" creates
        // the container for key 1, "bb" creates the one for key 2, and "cc" reuses it.
        C container = map.get(key);
        if (container == null) {
          container = downstreamSupplier.get();
          // If the downstream supplier yields null, no entry is stored and the check below skips
          // accumulating this input.
          if (container != null) {
            map.put(key, container);
          }
        }
        if (container != null) {
          downstreamAccumulator.accept(container, input);
        }
      }
    };

    // Two partial maps are combined key by key using the downstream combiner.
    BinaryOperator<KC> merger = Collectors.<K, C, KC>mapMerger(downstream.combiner());
    // Unchecked cast: the caller's factory doubles as the factory for the container map.
    Supplier<KC> mapKCFactory = (Supplier<KC>) mapKRFactory;

    // With an identity finish the container map already is the result, so no finisher is added and
    // CH_ID is advertised.
    if (downstream.characteristics().contains(Collector.Characteristics.IDENTITY_FINISH)) {
      return new CollectorImpl<I, KC, KR>(mapKCFactory, accumulator, merger, CH_ID);
    }
    else {
      final Function<? super C, ? extends R> downstreamFinisher = downstream.finisher();
      // Replaces each container in place with its finished result, reusing the map
      Function<KC, KR> finisher = new Function<KC, KR>() {
        @Override @SuppressWarnings("unchecked")
        public KR apply(KC mapKC) {
          for (Map.Entry<K, C> entry : mapKC.entrySet()) {
            // Erasure lets the same entry hold an R after setValue; the map must support
            // Map.Entry.setValue, an optional operation, or this step throws.
            Map.Entry<K, R> castEntry = (Map.Entry<K, R>) entry;
            castEntry.setValue(downstreamFinisher.apply(entry.getValue()));
          }
          // The same map is returned with no copy; in the example above, the containers under keys
          // 1 and 2 are now their finished results.
          KR mapKR = (KR) mapKC;
          return mapKR;
        }
      };
      return new CollectorImpl<I, KC, KR>(mapKCFactory, accumulator, merger, finisher, CH_NOID);
    }
  }

  /**
   * The returned operator mutates and returns its first argument: each entry of fromMap is folded
   * into toMap through Methods.merge with mergeFunction.
   */
  private static <K, V, M extends Map<K, V>> BinaryOperator<M> mapMerger(final BinaryOperator<V> mergeFunction) {
    return new BinaryOperator<M>() {
      public M apply(M toMap, M fromMap) {
        for (Map.Entry<K, V> entry : fromMap.entrySet()) {
          K key = entry.getKey();
          V value = entry.getValue();
          Methods.merge(toMap, key, value, mergeFunction);
        }
        return toMap;
      }
    };
  }

  /**
   * Merge function that throws IllegalStateException on every call; the two-argument toMap passes
   * it so that any merge attempt fails.
   */
  private static <C> BinaryOperator<C> throwingMerger() {
    return new BinaryOperator<C>() {
      public final C apply(C u, C v) {
        throw new IllegalStateException(String.format("Duplicate key %s", u));
      }
    };
  }

  /**
   * Holder of the five collector parts in final fields; the getters return the stored objects as
   * they are.
   */
  private static class CollectorImpl<I, C, R> implements Collector<I, C, R> {
    private final Supplier<C> supplier;
    private final BiConsumer<C, I> accumulator;
    private final BinaryOperator<C> combiner;
    private final Function<C, R> finisher;
    private final Set<Collector.Characteristics> characteristics;

    CollectorImpl(Supplier<C> supplier,
                  BiConsumer<C, I> accumulator,
                  BinaryOperator<C> combiner,
                  Function<C,R> finisher,
                  Set<Collector.Characteristics> characteristics) {
      this.supplier = supplier;
      this.accumulator = accumulator;
      this.combiner = combiner;
      this.finisher = finisher;
      this.characteristics = characteristics;
    }

    /**
     * Used for identity-finish collectors: the finisher is Methods.castingIdentity, so the
     * container itself is returned as the result.
     */
    CollectorImpl(Supplier<C> supplier,
                  BiConsumer<C, I> accumulator,
                  BinaryOperator<C> combiner,
                  Set<Collector.Characteristics> characteristics) {
      this(supplier, accumulator, combiner, Methods.<C>castingIdentity(), characteristics);
    }

    public Supplier<C> supplier() {
      return supplier;
    }

    public BiConsumer<C, I> accumulator() {
      return accumulator;
    }

    public BinaryOperator<C> combiner() {
      return combiner;
    }

    public Function<C, R> finisher() {
      return finisher;
    }

    public Set<Collector.Characteristics> characteristics() {
      return characteristics;
    }
  }

  /**
   * Adapts a downstream collector to another element type. Only the accumulator is wrapped,
   * applying mapper to each input before handing it on; supplier, combiner, finisher and
   * characteristics come from downstream unchanged.
   */
  public static <I, J, C, R> Collector<I, ?, R> mapping(final Function<? super I, ? extends J> mapper,
                                                        Collector<? super J, C, R> downstream) {
    final BiConsumer<C, ? super J> downstreamAccumulator = downstream.accumulator();
    BiConsumer<C, I> mappingAccumulator = new BiConsumer<C, I>() {
      @Override
      public void accept(C container, I input) {
        downstreamAccumulator.accept(container, mapper.apply(input));
      }
    };
    return new CollectorImpl<I, C, R>(downstream.supplier(),
                                      mappingAccumulator,
                                      downstream.combiner(),
                                      downstream.finisher(),
                                      downstream.characteristics());
  }

  /**
   * The container and the result are the same list, taken from Methods.newArrayList, so CH_ID
   * marks the finisher as a plain cast.
   */
  public static <I> Collector<I, ?, List<I>> toList() {
    return new CollectorImpl<I, List<I>, List<I>>( Methods.<I>newArrayList(), 
                                                   Methods.<List<I>, I>add(), 
                                                   Methods.<List<I>>addAll(), 
                                                   CH_ID);
  }

  /**
   * Same shape as toList, but the set comes from Methods.newHashSet and the characteristics add
   * UNORDERED.
   */
  public static <I> Collector<I, ?, Set<I>> toSet() {
    return new CollectorImpl<I, Set<I>, Set<I>>( Methods.<I>newHashSet(), 
                                                 Methods.<Set<I>, I>add(), 
                                                 Methods.<Set<I>>addAll(), 
                                                 CH_UNORDERED_ID);
  }

  /**
   * The caller's factory creates the container, which is returned as the result.
   */
  public static <I, C extends Collection<I>>
  Collector<I, ?, C> toCollection(Supplier<C> collectionFactory) {
    return new CollectorImpl<I, C, C>( collectionFactory,
                                       Methods.<C, I>add(), 
                                       Methods.<C>addAll(), 
                                       CH_ID);
  }

  public static <I, K, V> Collector<I, Map<K, V>, Map<K, V>>
  toMap(Function<? super I, ? extends K> keyMapper,
        Function<? super I, ? extends V> valueMapper) {
    // Uses throwingMerger, so any merge of two values throws IllegalStateException, and a map from
    // Methods.newHashMap.
    return toMap(keyMapper, valueMapper, Collectors.<V>throwingMerger(), Methods.<K, V>newHashMap());
  }

  public static <I, K, V> Collector<I, Map<K, V>, Map<K, V>>
  toMap(Function<? super I, ? extends K> keyMapper,
        Function<? super I, ? extends V> valueMapper,
        BinaryOperator<V> mergeFunction) {
    return toMap(keyMapper, valueMapper, mergeFunction, Methods.<K, V>newHashMap());
  }

  /**
   * Each element is mapped to a key and a value and merged into the map with mergeFunction;
   * partial maps combine through mapMerger with the same function, and the filled map is the
   * result.
   */
  public static <I, K, V, M extends Map<K, V>>
  Collector<I, M, M> toMap(
        final Function<? super I, ? extends K> keyMapper,
        final Function<? super I, ? extends V> valueMapper,
        final BinaryOperator<V> mergeFunction,
        Supplier<M> mapFactory) {
    BiConsumer<M, I> accumulator = new BiConsumer<M, I>() {
      public void accept(M map, I element) {
        // The value mapper runs first, so if valueMapper throws, keyMapper is never called for
        // that element.
        V value = valueMapper.apply(element);
        K key = keyMapper.apply(element);
        Methods.merge(map, key, value, mergeFunction);
      }
    };

    return new CollectorImpl<I, M, M>(mapFactory, accumulator, mapMerger(mergeFunction), CH_ID);
  }

  /**
   * Collects through an ImmutableSetMultimap builder: Methods.put adds each element's mapped pair,
   * Methods.putAll joins builders, and the finisher calls build. The only characteristic is
   * UNORDERED, so the build step has to run.
   */
  public static <I, K, V>
  Collector<I, ImmutableSetMultimap.Builder<K, V>, ImmutableSetMultimap<K, V>>
  toImmutableSetMultimap(
        final Function<? super I, ? extends K> keyMapper,
        final Function<? super I, ? extends V> valueMapper) {
    return new CollectorImpl<I, ImmutableSetMultimap.Builder<K, V>, ImmutableSetMultimap<K, V>>
          ( Collectors.<K, V>newImmutableSetMultimapBuilder(),
            Methods.<K, V, I>put(keyMapper, valueMapper),
            Methods.<K, V>putAll(),
            Collectors.<K, V>buildImmutableSetMultimap(),
            CH_UNORDERED);
  }

  /**
   * A new builder is made on each supplier call, so separate collect runs never share a builder.
   */
  private static <K, V> Supplier<ImmutableSetMultimap.Builder<K, V>> newImmutableSetMultimapBuilder() {
    return new Supplier<ImmutableSetMultimap.Builder<K, V>>() {
      public ImmutableSetMultimap.Builder<K, V> get() {
        return ImmutableSetMultimap.builder();
      }
    };
  }

  /**
   * Finisher that turns the filled builder into the immutable multimap.
   */
  private static <K, V>
  Function<ImmutableSetMultimap.Builder<K, V>,ImmutableSetMultimap<K,V>> buildImmutableSetMultimap() {
    return new Function<ImmutableSetMultimap.Builder<K, V>,ImmutableSetMultimap<K,V>>() {
      public ImmutableSetMultimap<K, V> apply(ImmutableSetMultimap.Builder<K, V> builder) {
        return builder.build();
      }
    };
  }
}

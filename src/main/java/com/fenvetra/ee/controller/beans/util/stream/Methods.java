package com.fenvetra.ee.controller.beans.util.stream;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suppliers, accumulators, combiners and finishers that {@link Collectors} builds its
 * collectors from.
 */
final class Methods {

  private Methods() {
  }

  static <I> Supplier<List<I>> newArrayList() {
    return new Supplier<List<I>>() {
      public List<I> get() {
        return new ArrayList<I>();
      }
    };
  }

  static <I> Supplier<Set<I>> newHashSet() {
    return new Supplier<Set<I>>() {
      public Set<I> get() {
        return new HashSet<I>();
      }
    };
  }

  /**
   * Raw, so callers can cast it to the supplier of their own map type.
   */
  @SuppressWarnings("rawtypes")
  static <K, V> Supplier newHashMap() {
    return new Supplier<Map<K, V>>() {
      public Map<K, V> get() {
        return new HashMap<K, V>();
      }
    };
  }

  /**
   * Adds the element to the collection.
   */
  static <C extends Collection<I>, I> BiConsumer<C, I> add() {
    return new BiConsumer<C, I>() {
      public void accept(C collection, I element) {
        collection.add(element);
      }
    };
  }

  /**
   * Adds all elements of the right collection to the left one and returns the left one.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static <C extends Collection> BinaryOperator<C> addAll() {
    return new BinaryOperator<C>() {
      public C apply(C left, C right) {
        left.addAll(right);
        return left;
      }
    };
  }

  /**
   * The finisher of a collector whose container is its result.
   */
  @SuppressWarnings("rawtypes")
  static <C> Function castingIdentity() {
    return new Function<C, C>() {
      public C apply(C container) {
        return container;
      }
    };
  }

  /**
   * Puts the value under the key, or, when the key has a value, the merge of the old and the new
   * value; a merge result of null removes the key.
   */
  static <K, V> void merge(Map<K, V> map, K key, V value, BinaryOperator<V> mergeFunction) {
    V oldValue = map.get(key);
    V newValue = oldValue == null ? value : mergeFunction.apply(oldValue, value);
    if (newValue == null) {
      map.remove(key);
    } else {
      map.put(key, newValue);
    }
  }

  static <K, V, I> BiConsumer<ImmutableSetMultimap.Builder<K, V>, I> put(
      final Function<? super I, ? extends K> keyMapper, final Function<? super I, ? extends V> valueMapper) {
    return new BiConsumer<ImmutableSetMultimap.Builder<K, V>, I>() {
      public void accept(ImmutableSetMultimap.Builder<K, V> builder, I element) {
        builder.put(keyMapper.apply(element), valueMapper.apply(element));
      }
    };
  }

  static <K, V> BinaryOperator<ImmutableSetMultimap.Builder<K, V>> putAll() {
    return new BinaryOperator<ImmutableSetMultimap.Builder<K, V>>() {
      public ImmutableSetMultimap.Builder<K, V> apply(ImmutableSetMultimap.Builder<K, V> left,
                                                       ImmutableSetMultimap.Builder<K, V> right) {
        left.putAll(right.build());
        return left;
      }
    };
  }
}

/*
 * Package-private static helpers for persistent objects. The main one, getObjectCopies, builds a
 * correctly typed array that holds each element's own copy().
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.lang.reflect.Array;
import java.util.Collection;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class PersistentObjectHelper {
  /**
   * Delegates to Collection.size(), so the caller must pass a non-null collection.
   */
  static int size(Collection objs) {
    return objs.size();
  }

  /**
   * Throws UnsupportedOperationException on every call.
   */
  static APersistentObject copyPersistentObject() {
    throw new UnsupportedOperationException("Cannot support copy");
  }

  /**
   * Array.newInstance with clazz gives an array of the real element type rather than Object[]. A
   * null input returns a zero-length array, and copies[i] holds objects[i].copy() at the same
   * index.
   */
  static <T extends APersistentObject> T[] getObjectCopies(Class<T> clazz, T[] objects) {
    if (objects == null) {
      return (T[]) (Array.newInstance(clazz, 0));
    }
    T[] copies = (T[]) Array.newInstance(clazz, objects.length);
    int i = 0;
    for (T object : objects) {
      copies[i++] = (T) object.copy();
    }

    return copies;
  }
}

package com.appdynamics.controllercommander.api;

import java.io.Serializable;

/**
 * A wrapper around a serialized object. TransitObject is used to transfer an arbitrary object over a network to a
 * target system where the object is not necessarily available on the class path of the target system. That is why the
 * serialized object is hidden behind a string and as soon as the serialized object is not used, the class does not need
 * to be on the class path because the serialized object is just an erased string representation.
 * 
 */
  public class TransitObject implements Serializable {
    /**
     * Fixed at -1; changing it makes instances serialized before the change fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -1L;

    /**
     * All fields are final Strings or booleans, so an instance cannot change after construction.
     */
    private final String      serializedObject;
    private final String      type;
    private final boolean     isException;

    private final boolean     isVoid;

    /**
     * isException and isVoid are stored as given; no combination of the two is rejected.
     */
    public TransitObject(final String serializedObject, final String type,final boolean isException, final boolean isVoid) {
      this.serializedObject = serializedObject;
      this.type = type;
      this.isException = isException;
      this.isVoid = isVoid;
    }

    public String getSerializedObject() {
      return serializedObject;
    }

    public String getType() {
      return type;
    }

    public boolean isException() {
      return isException;
    }

    public boolean isVoid() {
      return isVoid;
    }
  }

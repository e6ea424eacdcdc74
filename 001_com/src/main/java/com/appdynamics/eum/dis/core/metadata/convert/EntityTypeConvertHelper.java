package com.appdynamics.eum.dis.core.metadata.convert;

public class EntityTypeConvertHelper {
}

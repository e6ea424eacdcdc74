/*
 * Six operating systems a database host can be labeled with.
 */
package com.appdynamics.dbmon.api.dtos;

public enum DBHostOS {
  WINDOWS,
  LINUX,
  SOLARIS,
  AIX,
  NETAPP,
  RDS;
}

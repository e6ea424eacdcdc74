/*
 * Empty subclass whose JSON properties pass through SynthDTO's map.
 */
package com.appdynamics.synthetic;

public class SynthSchedulerAccountLimit extends SynthDTO {
}

/*
 * Maps each service interface name to its candidate URLs; one key may hold several URLs, kept in
 * the order they were given.
 */
package com.appdynamics.voltron.rest.dynamicclient.configuration;

import com.google.common.collect.ImmutableListMultimap;

import java.beans.ConstructorProperties;
import java.net.URL;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@AllArgsConstructor(onConstructor=@__(@ConstructorProperties("services")))
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ServicesConfiguration {
    // The empty default means the private no-args constructor starts with an empty multimap rather
    // than null.
    @Setter(AccessLevel.PRIVATE)
    private ImmutableListMultimap<String, URL> services = ImmutableListMultimap.of();
}

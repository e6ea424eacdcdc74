/*
 * Wraps an optional list of HTTP targets and derives a signature string by joining each target's
 * last-updated timestamp with commas. Lombok generates getters, package-private setters, equals,
 * hashCode, toString and a private no-argument constructor for Jackson-style creation.
 */
package com.appdynamics.sim.common.rest.sam;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Optional;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@TSCodeGen(exclude = true)
@Getter
@Setter(AccessLevel.PACKAGE)
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SamTargetsDto {

    /**
     * The generated setter rejects null, so absence is always expressed as Optional.absent().
     */
    @NonNull
    private Optional<List<SamTargetHttpFullDto>> samTargets = Optional.absent();

    @ConstructorProperties("samTargets")
    public SamTargetsDto(@NonNull Optional<List<SamTargetHttpFullDto>> samTargets) {
        this.samTargets = samTargets;
    }

    @JsonIgnore
    public Optional<String> getConfigSignature() {

        if (!samTargets.isPresent()) {
            return Optional.absent();
        }

        // Timestamps 100 and 200 give "100,200," and the trailing comma is then removed, yielding
        // "100,200"; an empty list yields a present empty string, which differs from absent.
        StringBuilder sb = new StringBuilder();
        for (SamTargetHttpFullDto target : samTargets.get()) {
            sb.append(target.getLastUpdatedTimestamp()).append(",");
        }

        if (sb.length() > 0) {
            return Optional.of(sb.deleteCharAt(sb.length() - 1).toString());
        } else {
            return Optional.of(sb.toString());
        }
    }
}

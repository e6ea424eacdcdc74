/*
 * Converts identity types in both directions between the controller's IdentityType enum and the
 * protobuf Identity.Type enum.
 */
package com.appdynamics.metadata.utils;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.fenvetra.ee.controller.api.constants.IdentityType;

public class IdentityTypeMapper {

    public static IdentityProto.Identity.Type map(IdentityType identityType) {
        switch (identityType) {
            case API_KEY:
                return IdentityProto.Identity.Type.API_KEY;
            case USER:
                return IdentityProto.Identity.Type.USER;
            default:
                // Any other constant is matched by name, so valueOf throws
                // IllegalArgumentException if the protobuf enum has no constant of that name; a
                // null argument fails with NullPointerException at the switch.
                return IdentityProto.Identity.Type.valueOf(identityType.name());
        }
    }

    public static IdentityType map(IdentityProto.Identity.Type identityType) {
        switch (identityType) {
            case API_KEY:
                return IdentityType.API_KEY;
            case USER:
                return IdentityType.USER;
            default:
                // Same by-name fallback in reverse, with the same exceptions for an unknown name
                // or a null argument.
                return IdentityType.valueOf(identityType.name());
        }
    }
}

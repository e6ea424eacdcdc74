/*
 * Copies a controller user comment into the message form: the tagged flag is always set, and each
 * other field only when it is non-null, so missing ones keep the message defaults.
 */
package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.events.metadata.UserComment;

/**
 * Converts a controller user comment to its DIS message.
 */
public final class UserCommentConverter {

    private UserCommentConverter() {
    }

    public static UserComment map(com.fenvetra.ee.controller.api.dto.UserComment comment) {
        UserComment.Builder builder = UserComment.newBuilder().setTagged(comment.isTagged());
        if (comment.getComment() != null) {
            builder.setComment(comment.getComment());
        }
        if (comment.getCreatedBy() != null) {
            builder.setCreatedBy(comment.getCreatedBy());
        }
        if (comment.getCreatedByType() != null) {
            builder.setCreatedByType(comment.getCreatedByType().name());
        }
        if (comment.getCreatedOn() != null) {
            // The creation time is stored as the number returned by getTime(), not as an object.
            builder.setCreatedOn(comment.getCreatedOn().getTime());
        }
        return builder.build();
    }
}

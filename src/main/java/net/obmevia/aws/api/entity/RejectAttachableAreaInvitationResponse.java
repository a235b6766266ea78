/*
 * Reply of rejecting an attachable-area invitation; it has no accessors of its own.
 */
package net.obmevia.aws.api.entity;

public class RejectAttachableAreaInvitationResponse extends ApiResponse {
}

/*
 * Reply of invitetoattachablearea; it declares no fields of its own.
 */
package net.obmevia.aws.api.entity;

public class InviteToAttachableAreaResponse extends ApiResponse {
}

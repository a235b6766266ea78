/*
 * Reply of the attachable-area listing; it adds nothing to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class ListAttachableAreaResponse extends ApiResponse {
}

/*
 * Reply of initattachablearea; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class InitAttachableAreaResponse extends ApiResponse {
}

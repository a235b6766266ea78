/*
 * Reply of setmark; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class SetMarkResponse extends ApiResponse {
}

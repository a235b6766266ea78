/*
 * Reply of selfactivation; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class SelfActivationResponse extends ApiResponse {
}

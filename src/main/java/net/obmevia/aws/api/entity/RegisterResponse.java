/*
 * Reply of register; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class RegisterResponse extends ApiResponse {
}

/*
 * Reply of updatelogin; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class UpdateLoginResponse extends ApiResponse {
}

/*
 * Reply of resendregistrationemail; it has no accessors of its own.
 */
package net.obmevia.aws.api.entity;

public class ResendRegistrationEmailResponse extends ApiResponse {
}

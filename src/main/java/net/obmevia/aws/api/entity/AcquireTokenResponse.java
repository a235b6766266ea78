/*
 * Gives acquireToken its own result type while reading RequestTokenResponse's fields.
 */
package net.obmevia.aws.api.entity;

public class AcquireTokenResponse extends RequestTokenResponse {
}

/*
 * Reply of newregister; it has no accessors of its own.
 */
package net.obmevia.aws.api.entity;

public class NewregisterResponse extends ApiResponse {
}

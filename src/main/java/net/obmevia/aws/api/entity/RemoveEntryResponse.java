/*
 * Reply of remove; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class RemoveEntryResponse extends ApiResponse {
}

/*
 * Reply of rename; it adds no accessors to ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class RenameEntryResponse extends ApiResponse {
}

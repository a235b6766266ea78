/*
 * Reply read only through ApiResponse's status and raw text accessors.
 */
package net.obmevia.aws.api.entity;

public class FileCopyResponse extends ApiResponse {
}

/*
 * Reply of submitjob; it has no accessors of its own.
 */
package net.obmevia.aws.api.entity;

public class SubmitJobResponse extends ApiResponse {
}

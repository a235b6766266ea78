/*
 * Reply read only through ApiResponse's status, captcha URL and raw text.
 */
package net.obmevia.aws.api.entity;

public class AttachableAreaHeartBeatResponse extends ApiResponse {
}

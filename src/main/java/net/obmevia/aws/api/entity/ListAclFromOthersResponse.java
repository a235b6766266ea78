/*
 * Reply of listaclfromothers; its entries are read through EntryListResponse.
 */
package net.obmevia.aws.api.entity;

public class ListAclFromOthersResponse extends EntryListResponse {
}

/*
 * Entry list reply with entries and totalcount.
 */
package net.obmevia.aws.api.entity;

public class GetEntriesResponse extends EntryListResponse {
}

/*
 * Entry list reply for the query request, with entries and totalcount.
 */
package net.obmevia.aws.api.entity;

public class FulltextQueryResponse extends EntryListResponse {
}

/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.search;

/** A search result that the stand-in never produces (no route or suggestion service). */
public class MKSuggestionResult {
}

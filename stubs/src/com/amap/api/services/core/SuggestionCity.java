package com.amap.api.services.core;

/**
 * Stand-in for AMap's SuggestionCity (the search SDK is the vendor's map-data server): a city the
 * server would suggest for a keyword; without the server there are none.
 */
public class SuggestionCity {
}

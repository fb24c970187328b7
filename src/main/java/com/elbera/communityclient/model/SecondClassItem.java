package com.elbera.communityclient.model;

/**
 * Entry of a second-level filter list. Callers only keep lists of it.
 */
public class SecondClassItem {
}

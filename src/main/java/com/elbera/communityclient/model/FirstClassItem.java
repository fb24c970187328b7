package com.elbera.communityclient.model;

/**
 * Entry of a first-level filter list. Callers only keep lists of it.
 */
public class FirstClassItem {
}

package com.elbera.communityclient.model;

/**
 * First-level category of the takeaway menu. Callers only keep lists of it.
 */
public class Cate {
}

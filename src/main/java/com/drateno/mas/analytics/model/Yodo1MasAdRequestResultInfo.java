package com.drateno.mas.analytics.model;

/**
 * The result of one ad request, reported with its load outcome.
 */
public class Yodo1MasAdRequestResultInfo {

    /** "analyzed", "timeout", "blocked", or "" before the quality gate has decided. */
    public String adQualityResult;
}

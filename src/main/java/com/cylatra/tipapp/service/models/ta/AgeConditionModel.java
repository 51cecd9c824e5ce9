/*
 * Both bounds are ints that read 0 when never set; the class keeps no rule tying start to end.
 */
package com.cylatra.tipapp.service.models.ta;

/**
 * The ages, from start to end, that a product covers.
 */
public class AgeConditionModel {

    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}

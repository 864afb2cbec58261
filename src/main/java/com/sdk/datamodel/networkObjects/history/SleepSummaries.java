/*
 * Generic Jackson binding for one page of results: the items under content, plus the paging fields
 * last, totalPages, totalElements, number, size and numberOfElements. Subclasses such as
 * SleepAvgSummariseResponse fix the type T. Values are kept as sent, and nothing checks the counts
 * against the size of the content list.
 */
package com.sdk.datamodel.networkObjects.history;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SleepSummaries<T> {

    @JsonProperty("content")
    private ArrayList<T> mContentArray;

    @JsonProperty("last")
    private boolean mIsLast;

    @JsonProperty("totalPages")
    private int mTotalPages;

    @JsonProperty("totalElements")
    private int mTotalElements;

    @JsonProperty("number")
    private int mNumber;

    @JsonProperty("size")
    private int mSize;

    @JsonProperty("numberOfElements")
    private int mNumberOfElements;

    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    /**
     * Returns null when the content key is absent.
     */
    public ArrayList<T> getContentArray() {
        return mContentArray;
    }

    public boolean isLast() {
        return mIsLast;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public int getTotalElements() {
        return mTotalElements;
    }

    public int getSize() {
        return mSize;
    }

    public int getNumber() {
        return mNumber;
    }
}

/*
 * Holds one tip's text and its category's text in a language, with index numbers for both; the
 * constructor sets every field and afterwards the fields are only read.
 */
package com.sdk.datamodel.networkObjects.Tip;

public class Tip {

    private int mCategoryIndex;
    private long mTipIndex;
    private String mCategoryBody,mTipBody, mLanguageCode;


    /**
     * The tip index comes before the category index here, the reverse of the field order, and the
     * int tip index widens to long when stored.
     */
    public Tip(int tipIndex,int categoryIndex, String languageCode, String tipBody, String categoryBody) {
          mLanguageCode = languageCode;
          mTipBody = tipBody;
          mCategoryBody = categoryBody;
          mTipIndex= tipIndex;
          mCategoryIndex = categoryIndex;
    }

    public int getCategoryIndex() {
        return mCategoryIndex;
    }


    public long getTipIndex() {
        return mTipIndex;
    }

    public String getCategoryBody() {
        return mCategoryBody;
    }

    public String getTipBody() {
        return mTipBody;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }
}

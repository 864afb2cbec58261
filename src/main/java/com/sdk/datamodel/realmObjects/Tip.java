/*
 * Realm-stored tip text with its category text, both indexed by integers and tagged with a
 * language code, with plain accessors only.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class Tip extends RealmObject {

    /**
     * No primary key is declared, so Realm does not stop two tips sharing the same category index,
     * tip index and language code.
     */
    private int categoryIndex;
    private int tipIndex;
    private String categoryBody;
    private String tipBody;
    private String languageCode;

    /**
     * Realm needs this no-argument constructor.
     */
    public Tip() {
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getTipIndex() {
        return tipIndex;
    }

    public void setTipIndex(int tipIndex) {
        this.tipIndex = tipIndex;
    }

    public String getCategoryBody() {
        return categoryBody;
    }

    public void setCategoryBody(String categoryBody) {
        this.categoryBody = categoryBody;
    }

    public String getTipBody() {
        return tipBody;
    }

    public void setTipBody(String tipBody) {
        this.tipBody = tipBody;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}

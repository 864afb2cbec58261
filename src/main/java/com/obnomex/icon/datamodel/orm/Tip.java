package com.obnomex.icon.datamodel.orm;

/**
 * Entity mapped to table "TIP": a sleep tip, whose texts are its TipTranslations.
 */
public class Tip {

    private Long tipIndex;
    private Integer categoryIndex;

    public Tip() {
    }

    public Tip(Long tipIndex, Integer categoryIndex) {
        this.tipIndex = tipIndex;
        this.categoryIndex = categoryIndex;
    }

    public Long getTipIndex() {
        return tipIndex;
    }

    public void setTipIndex(Long tipIndex) {
        this.tipIndex = tipIndex;
    }

    public Integer getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(Integer categoryIndex) {
        this.categoryIndex = categoryIndex;
    }
}

package com.obnomex.icon.datamodel.orm;

/**
 * Entity mapped to table "TIP_TRANSLATION": a tip's text in one language.
 */
public class TipTranslation {

    private String languageCode;
    private String tipBody;
    private String categoryBody;
    private Long tipIndex;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TipTranslation() {
    }

    public TipTranslation(String languageCode, String tipBody, String categoryBody, Long tipIndex) {
        this.languageCode = languageCode;
        this.tipBody = tipBody;
        this.categoryBody = categoryBody;
        this.tipIndex = tipIndex;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTipBody() {
        return tipBody;
    }

    public void setTipBody(String tipBody) {
        this.tipBody = tipBody;
    }

    public String getCategoryBody() {
        return categoryBody;
    }

    public void setCategoryBody(String categoryBody) {
        this.categoryBody = categoryBody;
    }

    public Long getTipIndex() {
        return tipIndex;
    }

    public void setTipIndex(Long tipIndex) {
        this.tipIndex = tipIndex;
    }
}

package com.obnomex.icon.datamodel.orm;

/**
 * Entity mapped to table "DIARY_RECORD": a night's diary kept on the phone before the cloud held
 * diaries. UploadDataManager sends these once and deletes them.
 */
public class DiaryRecord {

    private Long timestamp;
    private Integer alcoholic;
    private Integer coffee;
    private Integer fitness;
    private Integer meal;
    private String extra;

    public DiaryRecord() {
    }

    public DiaryRecord(Long timestamp, Integer alcoholic, Integer coffee, Integer fitness, Integer meal, String extra) {
        this.timestamp = timestamp;
        this.alcoholic = alcoholic;
        this.coffee = coffee;
        this.fitness = fitness;
        this.meal = meal;
        this.extra = extra;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getAlcoholic() {
        return alcoholic;
    }

    public void setAlcoholic(Integer alcoholic) {
        this.alcoholic = alcoholic;
    }

    public Integer getCoffee() {
        return coffee;
    }

    public void setCoffee(Integer coffee) {
        this.coffee = coffee;
    }

    public Integer getFitness() {
        return fitness;
    }

    public void setFitness(Integer fitness) {
        this.fitness = fitness;
    }

    public Integer getMeal() {
        return meal;
    }

    public void setMeal(Integer meal) {
        this.meal = meal;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

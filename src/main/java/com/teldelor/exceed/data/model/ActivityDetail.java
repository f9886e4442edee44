/*
 * Holds one activity as parsed by Gson, mostly through getters and setters. Several fields have
 * names unlike their JSON keys: "award_url" and the certification keys fill the microdegree
 * fields, "level_xp" fills levelExp, "allow_favorites" fills canFavorite and "social_sharing"
 * fills isSharable. The fields type, id and name match their keys directly. A key absent from the
 * JSON leaves its field at the default: null for strings, false for flags and 0 for levelExp.
 */
package com.teldelor.exceed.data.model;

import com.google.gson.annotations.SerializedName;

public class ActivityDetail {

    @SerializedName("award_url")
    private String microdegreeUrl;
    @SerializedName("level_xp_achieved")
    private boolean levelXpAchieved;
    /**
     * "level_xp" is read into an int, so a JSON value with a fraction, or one beyond the int
     * range, fails parsing rather than being kept.
     */
    @SerializedName("level_xp")
    private int levelExp;
    @SerializedName("certification_icon_url")
    private String microdegreeIconUrl;
    /**
     * Gson matches "is_certification_achieved" to this field through the annotation, so the setter
     * name setMicrodegreeAchieved plays no part in parsing.
     */
    @SerializedName("is_certification_achieved")
    private boolean isMicrodegreeAchieved;
    @SerializedName("certificate_id")
    private String certificateId;
    private String type;
    private String id;
    @SerializedName("is_favorited")
    private boolean isFavorited;
    @SerializedName("allow_favorites")
    private boolean canFavorite;
    @SerializedName("social_sharing")
    private boolean isSharable;
    private String name;

    @SerializedName("is_in_plan")
    private boolean isInPlan;
    /**
     * Both plan URLs are stored as sent, whatever isInPlan holds. An absent key leaves the URL
     * null.
     */
    @SerializedName("remove_from_plan_url")
    private String removeFromPlanUrl;
    @SerializedName("add_to_plan_url")
    private String addToPlanUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMicrodegreeIconUrl() {
        return microdegreeIconUrl;
    }

    public void setMicrodegreeIconUrl(String microdegreeIconUrl) {
        this.microdegreeIconUrl = microdegreeIconUrl;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public boolean canFavorite() {
        return canFavorite;
    }

    public void setCanFavorite(boolean canFavorite) {
        this.canFavorite = canFavorite;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public boolean isMicrodegreeAchieved() {
        return isMicrodegreeAchieved;
    }

    public void setMicrodegreeAchieved(boolean microdegreeAchieved) {
        isMicrodegreeAchieved = microdegreeAchieved;
    }

    public int getLevelExp() {
        return levelExp;
    }

    public void setLevelExp(int levelExp) {
        this.levelExp = levelExp;
    }

    public String getMicrodegreeUrl() {
        return microdegreeUrl;
    }

    public void setMicrodegreeUrl(String microdegreeUrl) {
        this.microdegreeUrl = microdegreeUrl;
    }

    public boolean isLevelXpAchieved() {
        return levelXpAchieved;
    }

    public void setLevelXpAchieved(boolean levelXpAchieved) {
        this.levelXpAchieved = levelXpAchieved;
    }

    public boolean isSharable() {
        return isSharable;
    }

    public void setSharable(boolean sharable) {
        isSharable = sharable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInPlan() {
        return isInPlan;
    }

    public void setInPlan(boolean inPlan) {
        isInPlan = inPlan;
    }

    public String getRemoveFromPlanUrl() {
        return removeFromPlanUrl;
    }

    public void setRemoveFromPlanUrl(String removeFromPlanUrl) {
        this.removeFromPlanUrl = removeFromPlanUrl;
    }

    public String getAddToPlanUrl() {
        return addToPlanUrl;
    }

    public void setAddToPlanUrl(String addToPlanUrl) {
        this.addToPlanUrl = addToPlanUrl;
    }

    /**
     * Reads the same field as canFavorite(), so the two always return the same value.
     */
    public boolean isCanFavorite() { return canFavorite; }

    enum CourseType {
        CourseEvolve;
    }
}

package com.teldelor.exceed.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one entry of the who-am-i "screens" and "more" lists. Strings are null when their
 * keys are absent.
 */
public class Screen {

    private String id;
    private String url;
    private String label;
    private String icon;

    @SerializedName("is_searchable")
    private boolean isSearchable;

    @SerializedName("badge_count")
    private int badgeCount;

    /**
     * Not sent by the server; DataManager sets it from the user's post-login location.
     */
    private boolean isDefault;

    /**
     * Filled by ScreenDeserializer from "context_menu.items". Kept under its own name, so a user
     * written back with plain Gson reads it again.
     */
    private List<OptionsMenuItems> optionsMenuItems;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSearchable() {
        return isSearchable;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<OptionsMenuItems> getOptionsMenuItems() {
        return optionsMenuItems;
    }

    public void setOptionsMenuItems(List<OptionsMenuItems> optionsMenuItems) {
        this.optionsMenuItems = optionsMenuItems;
    }
}

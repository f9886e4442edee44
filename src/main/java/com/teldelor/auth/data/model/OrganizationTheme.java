/*
 * Holds a theme's color strings and an icon-set value exactly as Gson reads them from JSON.
 * Nothing is parsed or validated here, so callers must turn the color strings into colors
 * themselves. Only the icon highlight color has a fallback, to the header color when it is unset.
 */
package com.teldelor.auth.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganizationTheme implements Serializable {
    @SerializedName("link_color")
    private String linkColor;

    @SerializedName("header_color")
    private String headerColor;

    @SerializedName("header_text_color")
    private String headerTextColor;

    @SerializedName("catalog_flag_color")
    private String catalogFlagColor;

    /**
     * Gson reads this from button_primary_color. Only the annotation value decides the JSON key,
     * so the field and accessor spelling do not affect parsing.
     */
    @SerializedName("button_primary_color")
    private String buttomPrimaryColor;

    @SerializedName("icon_highlight_color")
    private String iconHighlightColor;

    @SerializedName("button_secondary_color")
    private String buttonSecondaryColor;

    @SerializedName("custom_icon_set")
    private String iconSet;

    public String getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public String getCatalogFlagColor() {
        return catalogFlagColor;
    }

    public void setCatalogFlagColor(String catalogFlagColor) {
        this.catalogFlagColor = catalogFlagColor;
    }

    public String getButtomPrimaryColor() {
        return buttomPrimaryColor;
    }

    public void setButtomPrimaryColor(String buttomPrimaryColor) {
        this.buttomPrimaryColor = buttomPrimaryColor;
    }

    /**
     * Falls back only on null, and an empty string is returned as is. For example, with
     * header_color "#123456" and no icon_highlight_color key, this returns "#123456". If both are
     * missing, it returns null.
     */
    public String getIconHighlightColor() {
        if (iconHighlightColor == null) {
            return getHeaderColor();
        }
        return iconHighlightColor;
    }

    /**
     * Setting null brings back the header-color fallback in the getter.
     */
    public void setIconHighlightColor(String iconHighlightColor) {
        this.iconHighlightColor = iconHighlightColor;
    }

    public String getButtonSecondaryColor() {
        return buttonSecondaryColor;
    }

    public void setButtonSecondaryColor(String buttonSecondaryColor) {
        this.buttonSecondaryColor = buttonSecondaryColor;
    }

    public String getIconSet() {
        return iconSet;
    }

    public void setIconSet(String iconSet) {
        this.iconSet = iconSet;
    }
}

/*
 * Holds an organization's colour settings and icon set as strings that Gson reads from snake_case
 * keys. Nothing here parses or checks the colour text. Every getter returns its field as stored,
 * except getIconHighlightColor, which can fall back to the header colour.
 */
package com.teldelor.exceed.data.model;

import com.google.gson.annotations.SerializedName;

public class Theme {

    @SerializedName("header_color")
    private String headerColor;

    @SerializedName("catalog_flag_color")
    private String catalogFlagColor;

    @SerializedName("header_text_color")
    private String headerTextColor;

    /**
     * The field and its accessors keep the spelling "buttom", while the JSON key is
     * "button_primary_color". Renaming the field alone leaves parsing intact, because the
     * annotation fixes the key.
     */
    @SerializedName("button_primary_color")
    private String buttomPrimaryColor;

    @SerializedName("icon_highlight_color")
    private String iconHighlightColor;

    @SerializedName("link_color")
    private String linkColor;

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

    public String getIconHighlightColor() {
        // Only null triggers the fallback. If "icon_highlight_color" is missing and "header_color"
        // is set, the header value is returned, but an empty string is returned as is. If both are
        // missing, the result is null.
        if (iconHighlightColor == null) {
            return getHeaderColor();
        }
        return iconHighlightColor;
    }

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

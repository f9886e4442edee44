/*
 * Describes a user's setup as parsed by Gson: enabled feature names, two screen lists (one filled
 * from the "more" key), where to go and which button to show after login, a button list and a
 * locale. Every field except usesMentor is null when its key is absent.
 */
package com.teldelor.exceed.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @SerializedName("features")
    private List<String> features;

    /**
     * The JSON key is "more", which does not match the field name. Renaming the field keeps
     * parsing intact, but changing the annotation does not.
     */
    @SerializedName("more")
    private List<Screen> moreTabScreens;

    @SerializedName("post_login_location")
    private String postLoginLocation;

    @SerializedName("post_login_button")
    private String postLoginButton;

    /**
     * These fields have no annotations, so Gson fills buttons, screens and locale from keys
     * spelled exactly like the fields.
     */
    private List<String> buttons;
    private List<Screen> screens;
    private String locale;

    @SerializedName("uses_mentor")
    private boolean usesMentor = true;

    public boolean isUsesMentor() {
        return usesMentor;
    }

    public void setUsesMentor(boolean usesMentor) {
        this.usesMentor = usesMentor;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPostLoginLocation() {
        return postLoginLocation;
    }

    public void setPostLoginLocation(String postLoginLocation) {
        this.postLoginLocation = postLoginLocation;
    }

    public String getPostLoginButton() {
        return postLoginButton;
    }

    public void setPostLoginButton(String postLoginButton) {
        this.postLoginButton = postLoginButton;
    }

    public List<String> getButtons() {
        return buttons;
    }

    public void setButtons(List<String> buttons) {
        this.buttons = buttons;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public void setScreens(List<Screen> screens) {
        this.screens = screens;
    }

    public List<Screen> getMoreTabScreens() {
        return moreTabScreens;
    }

    public void setMoreTabScreens(List<Screen> moreTabScreens) {
        this.moreTabScreens = moreTabScreens;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }
}

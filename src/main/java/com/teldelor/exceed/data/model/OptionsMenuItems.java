package com.teldelor.exceed.data.model;

/**
 * Gson model of one item of a screen's "context_menu.items": the label shown in the options menu
 * and its action, either a "javascript:" snippet run in the page or a path under the portal's base
 * URL.
 */
public class OptionsMenuItems {

    private String label;
    private String action;

    public String getLabel() {
        return label;
    }

    public String getAction() {
        return action;
    }
}

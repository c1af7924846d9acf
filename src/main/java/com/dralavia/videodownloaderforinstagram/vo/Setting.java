/*
 * Data holder for one row of a settings list: integer title and icon ids, a subtitle string, and
 * whether the row has a switch together with that switch's on/off state.
 */
package com.dralavia.videodownloaderforinstagram.vo;

public class Setting {

    private int titleId;//标题
    private int iconDrawableId;//icon
    /**
     * hasSwitch says whether a switch applies and isSwitch holds its state; both start false, and
     * subTitle starts as "" rather than null.
     */
    private boolean hasSwitch;
    private boolean isSwitch;
    private String subTitle = "";

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIconDrawableId() {
        return iconDrawableId;
    }

    public void setIconDrawableId(int iconDrawableId) {
        this.iconDrawableId = iconDrawableId;
    }

    public boolean isHasSwitch() {
        return hasSwitch;
    }

    public void setHasSwitch(boolean hasSwitch) {
        this.hasSwitch = hasSwitch;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}

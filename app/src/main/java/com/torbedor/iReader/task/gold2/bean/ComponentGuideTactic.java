package com.torbedor.iReader.task.gold2.bean;

/**
 * The guide to the app's home screen widget ("组件") offered when leaving the reader: whether it
 * shows (guide status 1) and its texts.
 */
public class ComponentGuideTactic {
    private final int guideStatus;
    private final CharSequence guideMainTitle;
    private final CharSequence guideSecondTitle;
    private final CharSequence guideDesc;

    public ComponentGuideTactic(int guideStatus, CharSequence guideMainTitle, CharSequence guideSecondTitle,
                                CharSequence guideDesc) {
        this.guideStatus = guideStatus;
        this.guideMainTitle = guideMainTitle;
        this.guideSecondTitle = guideSecondTitle;
        this.guideDesc = guideDesc;
    }

    public int getGuideStatus() {
        return guideStatus;
    }

    public CharSequence getGuideMainTitle() {
        return guideMainTitle;
    }

    public CharSequence getGuideSecondTitle() {
        return guideSecondTitle;
    }

    public CharSequence getGuideDesc() {
        return guideDesc;
    }
}

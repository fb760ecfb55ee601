// Stand-in for Tutors' builder (com.github.popalay:tutors): the look of the tutorial overlay.
package com.github.popalay.tutors;

public class TutorsBuilder {
    int textColorRes, shadowColorRes, textSizeRes, completeIconRes, spacingRes, lineWidthRes;
    boolean cancelable;

    public void setTextColorRes(int res) { textColorRes = res; }
    public void setShadowColorRes(int res) { shadowColorRes = res; }
    public void setTextSizeRes(int res) { textSizeRes = res; }
    public void setCompleteIconRes(int res) { completeIconRes = res; }
    public void setSpacingRes(int res) { spacingRes = res; }
    public void setLineWidthRes(int res) { lineWidthRes = res; }
    public void setCancelable(boolean c) { cancelable = c; }
}

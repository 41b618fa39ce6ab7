// Stand-in for Material's BottomSheetBehavior (served only as an AAR): the state and drag switch the
// app sets on its bottom sheet.
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private boolean draggable = true;
    private int state = STATE_COLLAPSED;

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

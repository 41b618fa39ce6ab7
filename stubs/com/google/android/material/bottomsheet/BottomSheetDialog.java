// Stand-in for Material's BottomSheetDialog (served only as an AAR): a dialog shown at the bottom of
// the screen, with its behavior.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class BottomSheetDialog extends Dialog {
    private final BottomSheetBehavior behavior = new BottomSheetBehavior();

    public BottomSheetDialog(Context context) {
        super(context);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }
}

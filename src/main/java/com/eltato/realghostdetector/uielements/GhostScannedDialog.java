package com.eltato.realghostdetector.uielements;

import android.app.Dialog;
import android.content.Context;

import com.eltato.realghostdetector.R;

/**
 * Asks for the name of a ghost that has just been scanned. Only its save button closes it, since
 * the search stays paused until the ghost is named.
 */
public class GhostScannedDialog extends Dialog {
    public GhostScannedDialog(Context context) {
        super(context);
        setContentView(R.layout.ghost_scanned_dialog);
        // Back presses and taps outside are ignored.
        setCancelable(false);
    }
}

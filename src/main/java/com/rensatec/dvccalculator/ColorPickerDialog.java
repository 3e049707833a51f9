package com.rensatec.dvccalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Lets the user pick the widget text colour from a list. It opens on the colour it is given, and
 * OK hands the checked ARGB colour to the listener; Cancel hands nothing.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Class Variables
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private static final String[] NAMES = {"White", "Black", "Red", "Yellow",
            "Green", "Cyan", "Blue", "Magenta"};
    private final AlertDialog.Builder m_builder;
    private int m_nColor;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        m_nColor = initialColor;
        // A colour that is not in the list leaves every item unchecked.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == initialColor) checked = i;
        }
        m_builder = new AlertDialog.Builder(context);
        m_builder.setTitle("Widget Text Color");
        m_builder.setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_nColor = COLORS[which];
            }
        });
        m_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onColorSelected(m_nColor);
            }
        });
        m_builder.setNegativeButton("Cancel", null);
    }

    public void show() {
        m_builder.show();
    }
}

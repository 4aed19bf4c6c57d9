/*
 * Updates the value labels as the seek bars move, using the same Preferences conversions that the
 * dialog listeners store. The arrange bar shows scaleFactor(progress) formatted with one decimal
 * and a leading space, so a value of 3 shows as " 3.0". The amount bar shows addTen(progress).
 * Other bars are ignored, and touch start and stop do nothing.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.SeekBar;

import com.galvonex.lab.ar.prefs.Preferences;

import java.text.DecimalFormat;

class SliderChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final SPSearchPane pane;

    SliderChangeListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(seekbar.equals(pane.arrangeSeekBar))
        {
            DecimalFormat format = new DecimalFormat("0.0");
            String text = (new StringBuilder()).append(" ").append(format.format(Preferences.scaleFactor(i))).toString();
            pane.arrangeValueText.setText(text);
            // The return stops the arrange bar from also reaching the amount check.
            return;
        }
        if(seekbar.equals(pane.amountSeekBar))
            pane.amountValueText.setText(" " + Preferences.addTen(i));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}

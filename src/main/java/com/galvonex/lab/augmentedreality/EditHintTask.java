/*
 * Runnable that finishes setting up a form text field: it fixes the field's width, sets its hint
 * from the input field, and fills in any saved value.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.EditText;

import com.galvonex.lab.ar.model.InputField;

class EditHintTask implements Runnable {
    final SPCustomPane pane;
    final EditText editText;
    final InputField field;
    final String key;

    EditHintTask(SPCustomPane pane, EditText editText, InputField field, String key) {
        this.pane = pane;
        this.editText = editText;
        this.field = field;
        this.key = key;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams ilp = editText.getLayoutParams();
        // Pins the width to the measured one, which is only nonzero once the field has been laid
        // out.
        ilp.width = editText.getWidth();
        editText.setLayoutParams(ilp);
        editText.setHint(field.getName());

        // isNull is true for a missing key or a JSON null, so the field keeps its empty text in
        // both cases.
        if (!pane.formData.isNull(key)) {
            editText.setText(pane.formData.optString(key));
        }
    }
}

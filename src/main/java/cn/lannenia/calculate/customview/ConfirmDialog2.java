/*
 * Extends ConfirmDialog with a radio group filled from the refund_reasons string array, one button
 * per reason. getLabel reads back the text of the checked button.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lannenia.calculate.R;

/**
 * Refund confirmation: ConfirmDialog with a choice of refund reasons. The first reason is chosen
 * until the user picks another one.
 */
public class ConfirmDialog2 extends ConfirmDialog {

    private RadioGroup reasonGroup;

    public ConfirmDialog2(Context context) {
        super(context, R.layout.dialog_confirm_refund);
        reasonGroup = (RadioGroup) findViewById(R.id.rg_refund_reason);
        String[] reasons = context.getResources().getStringArray(R.array.refund_reasons);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 because a RadioGroup uses -1 for nothing checked. Reason i gets id i
            // + 1, so check(1) picks the first reason.
            button.setId(i + 1);
            button.setText(reasons[i]);
            button.setTextColor(context.getResources().getColor(R.color.cv_text_dark));
            reasonGroup.addView(button);
        }
        if (reasons.length > 0) {
            reasonGroup.check(1);
        }
    }

    /**
     * The chosen refund reason, or "" when none is chosen.
     */
    public String getLabel() {
        // With nothing checked, the id is -1, findViewById returns null and the label is "".
        RadioButton checked = (RadioButton) reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }
}

/*
 * Shows a spinner-style date picker in a themed dialog. When the confirm button is pressed, it
 * closes the dialog and hands the chosen date to onChoice, which subclasses override, as a
 * zero-padded year-month-day string; the cancel button only closes the dialog.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import obronix.common.ylesmart.R;

public class DatePickerDialog extends Dialog {
    private DatePicker picker = null;

    public DatePickerDialog(Context context) {
        super(context, R.style.AppTheme_AppDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        picker = (DatePicker) findViewById(R.id.date_picker);
        // Hides the calendar grid so only the spinners remain.
        picker.setCalendarViewShown(false);
        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // getMonth is zero-based, hence the +1: the third month gives 2, which is
                // formatted as "03".
                onChoice(String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    protected void onChoice(String date) {

    }
}

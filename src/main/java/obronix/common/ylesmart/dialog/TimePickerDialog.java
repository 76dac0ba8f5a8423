/*
 * Shows a 24-hour time picker in a themed dialog. Confirming closes it and passes the chosen time
 * to onChoice, which subclasses override, as a zero-padded hours:minutes string; cancel only
 * closes it.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import obronix.common.ylesmart.R;

public class TimePickerDialog extends Dialog {
    private TimePicker picker = null;

    public TimePickerDialog(Context context) {
        super(context, R.style.AppTheme_AppDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);
        picker = (TimePicker) findViewById(R.id.time_picker);
        picker.setIs24HourView(true);
        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The picker keeps its values after dismiss, so they can still be read after
                // closing; nine hours and five minutes becomes "09:05".
                onChoice(String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute()));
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

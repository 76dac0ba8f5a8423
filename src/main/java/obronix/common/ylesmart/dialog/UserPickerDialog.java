/*
 * Asks the user for one whole number from a range chosen by a Type value. show(type, value) shows
 * the dialog, remembers the type, sets a title and the picker's bounds for that type, and puts the
 * picker on value. Confirming closes the dialog and hands the same type and the picker's value to
 * onChoice for a subclass to handle; cancel only closes it.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

import obronix.common.ylesmart.R;

public class UserPickerDialog extends Dialog {
    private NumberPicker picker = null;
    /**
     * Null until show(type, value) has run, so confirming after a plain show() passes null to
     * onChoice.
     */
    private Type type;

    /**
     * Each constant selects its own title and range in show: Age 6 to 200, Height 100 to 300,
     * Weight 30 to 300, Step 1 to 60000, StepLen 30 to 200, SitTime 0 to 300.
     */
    public enum Type {
        Age, Height, Weight, Step, StepLen, SitTime
    }

    public UserPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_picker);
        picker = (NumberPicker) findViewById(R.id.number_piicker);
        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onChoice(type, picker.getValue());
            }
        });
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void show(Type type, int value) {
        // Called first so that onCreate has found the picker before the bounds are set.
        show();
        this.type = type;
        switch (type) {
            case Age:
                setTitle("请选择年龄");
                picker.setMinValue(6);
                picker.setMaxValue(200);
                picker.setValue(value);
                break;
            case Height:
                setTitle("请选择身高");
                picker.setMinValue(100);
                picker.setMaxValue(300);
                picker.setValue(value);
                break;
            case Weight:
                setTitle("请选择体重");
                picker.setMaxValue(300);
                picker.setMinValue(30);
                picker.setValue(value);
                break;
            case Step:
                setTitle("请选择目标步数");
                picker.setMaxValue(60000);
                picker.setMinValue(1);
                picker.setValue(value);
                break;
            case StepLen:
                setTitle("请选择步长");
                picker.setMaxValue(200);
                picker.setMinValue(30);
                picker.setValue(value);
                break;
            case SitTime:
                setTitle("请选择久坐提醒时间");
                picker.setMaxValue(300);
                picker.setMinValue(0);
                picker.setValue(value);
                break;
        }
    }

    protected void onChoice(Type type, int value) {

    }

    private static ArrayList<String> laodTarget() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            result.add((i * 1000) + "");
        }

        return result;
    }
}

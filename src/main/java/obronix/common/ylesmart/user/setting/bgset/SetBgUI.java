/*
 * Lets the user pick one of four backgrounds with check boxes that act as a single-choice group.
 * The choice is saved through SpHelper as a 1-based index, where 0 means none was chosen. On start
 * the stored index is turned into a box position and checked before any listener is attached.
 * After that, each newly checked box clears the others through change and saves its own index, and
 * setDefault clears every box, stores 0 and closes the screen.
 */
package obronix.common.ylesmart.user.setting.bgset;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;

/**
 * bg选择
 */
public class SetBgUI extends BleController implements CompoundButton.OnCheckedChangeListener{

    private CheckBox bg1;
    private CheckBox bg2;
    private CheckBox bg3;
    private CheckBox bg4;
    /**
     * Holds the same four boxes in order, so array position i matches stored index i + 1.
     */
    private CheckBox[] bgs = new CheckBox[4];

    @Override
    public int loadLayout() {
        return R.layout.ui_set_bg;
    }

    @Override
    public void initAfterCreate() {
        initTitleIcon(R.mipmap.icon_back,0);
        initTitleTxt("","背景设置","");

        bg1 = $View(R.id.bg1);
        bg2 = $View(R.id.bg2);
        bg3 = $View(R.id.bg3);
        bg4 = $View(R.id.bg4);
        bgs[0] = bg1;
        bgs[1] = bg2;
        bgs[2] = bg3;
        bgs[3] = bg4;

        //初始化背景哪个被选择
        int index = SpHelper.getHelper().getBGIndex();
        // A stored 0 becomes 5, so change(4) runs and leaves every box unchecked; a stored 3
        // becomes change(2) and checks bg3.
        if(index == 0){ //没有设置过，不选中任何背景
            index = 5;
        }
        Log.e("debug_index",index+"--");
        change(index - 1);

        // Listeners are attached only after the saved selection is restored, so restoring it does
        // not save the index again.
        bg1.setOnCheckedChangeListener(this);
        bg2.setOnCheckedChangeListener(this);
        bg3.setOnCheckedChangeListener(this);
        bg4.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When change unchecks the other boxes, this method is called again with isChecked false,
        // and this guard ignores those calls.
        if(isChecked){
            switch (buttonView.getId()){
                case R.id.bg1:
                    change(0);
                    SpHelper.getHelper().saveBGIndex(1);
                    break;
                case R.id.bg2:
                    change(1);
                    SpHelper.getHelper().saveBGIndex(2);
                    break;
                case R.id.bg3:
                    change(2);
                    SpHelper.getHelper().saveBGIndex(3);
                    break;
                case R.id.bg4:
                    change(3);
                    SpHelper.getHelper().saveBGIndex(4);
                    break;
            }
        }
    }

    private void change(int index){
        for (int i=0;i<4 ;i++ ) {
            bgs[i].setChecked(false);
        }

        // Positions 0 to 3 check one box; 4, used for the unset and default cases, leaves all of
        // them unchecked.
        if(index<=3){
            bgs[index].setChecked(true);
        }

    }

    /**
     * 回到默认背景
     */
    public void setDefault(View view){
        change(4);
        SpHelper.getHelper().saveBGIndex(0);
        finish();
    }
}

/*
 * Screen controller with no layout resource and an empty initialization step.
 */
package obronix.common.ylesmart.measure;

import obronix.common.base.BleController;

// placeholder screen without a layout
public class SleepHistory extends BleController{
    public SleepHistory(){
    }
    @Override
    public int loadLayout() {
        return 0;
    }

    @Override
    public void initAfterCreate() {

    }

}

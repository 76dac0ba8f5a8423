/*
 * Base controller that returns layout 0 and leaves the post-create hook empty for subclasses.
 */
package obronix.common.base;

import com.example.nplibrary.controller.BaseController;

public abstract class BleController extends BaseController {

    @Override
    public int loadLayout() {
        return 0;
    }

    @Override
    public void initAfterCreate() {

    }
}

/*
 * Main screen activity that shows three pages in a pager switched by a radio group and polls the
 * watch for sport data. While the first tab is selected and the activity is resumed, the syncData
 * runnable reads sport data about once a second if connected and canReadStep allows it. Picking
 * another tab, pausing, or any connection state other than CONNECTED removes the pending runnable,
 * and polling restarts only when handReadStep runs again from onResume or a tab change.
 */
package obronix.common.base;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RadioGroup;

import com.example.nplibrary.activity.RootActivity;
import com.sytero.blemanager.BleConnState;
import com.sytero.modes.widget.MyViewPager;

import java.util.ArrayList;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.ConnCallback;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.controller.page.CenterPage;
import obronix.common.ylesmart.controller.page.LeftPage;
import obronix.common.ylesmart.controller.page.RightPage;

public abstract class IndexController extends RootActivity implements ConnCallback {
    /**
     * Public and static: when false, syncData keeps rescheduling but skips the read.
     */
    public static boolean canReadStep = true;

    private MyViewPager viewPager;
    private RadioGroup menuGroup;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;
    private BleManager bleManager = BleManager.getBleManager();

    private LeftPage leftPage = new LeftPage();
    private CenterPage centerPage = new CenterPage();
    private RightPage rightPage = new RightPage();

    private boolean isIndexSelect = true;
    private Handler handler = new Handler();

    @Override
    public int loadLayout() {
        return R.layout.controller_main;
    }

    @Override
    public void initView() {
        viewPager = $View(R.id.viewPager);
        // onConnState stops the polling when the watch disconnects.
        bleManager.registerConnCallback(this);
        menuGroup = $View(R.id.menuGroup);
        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button order matches page order in mFragments (0 left, 1 center, 2 right); false
                // switches pages without a scroll animation, and the middle tab also requests one
                // immediate read.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioBtn1:
                        isIndexSelect = true;
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.radioBtn2:
                        isIndexSelect = false;
                        viewPager.setCurrentItem(1, false);
                        bleManager.readSportData();
                        break;
                    case R.id.radioBtn3:
                        isIndexSelect = false;
                        viewPager.setCurrentItem(2, false);
                        break;
                }
                // Runs after the switch so the new isIndexSelect decides whether polling starts or
                // stops; an unmatched id leaves the flag unchanged.
                handReadStep();
            }
        });
        // Cleared first so a repeated initView does not append the pages twice.
        mFragments.clear();
        mFragments.add(leftPage);
        mFragments.add(centerPage);
        mFragments.add(rightPage);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        handReadStep();
    }

    private void handReadStep() {
        if (isIndexSelect) {
            handler.post(syncData);
        } else {
            // A null token removes every pending callback and message on this handler, not only
            // syncData.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes only syncData; onResume posts it again if the first tab is still selected.
        handler.removeCallbacks(syncData);
    }

    private Runnable syncData = new Runnable() {
        @Override
        public void run() {
            if (bleManager.isConn() && canReadStep) {
                bleManager.readSportData();
            }
            // Reposts itself whether or not it read, so a false canReadStep or a lost connection
            // pauses reads without ending the loop.
            handler.postDelayed(this, 1000);
        }
    };

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onConnState(BleConnState bleConnState) {
        if (bleConnState != BleConnState.CONNECTED) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Shows three full-screen onboarding pages in a swipeable pager, and only the last page shows a
 * button that leaves the guide for the login screen and closes it. The activity and its adapter
 * share one `pages` list, so pages added after `setAdapter` appear once `notifyDataSetChanged` is
 * called. Because of this, `initEvents` has to run before `loadPages`.
 */
package obronix.common.ylesmart.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.user.LoginUI;

public class GuideUI extends BleController {

    private ViewPager viewPager = null;

    private PagerAdapter adapter = null;
    /**
     * The adapter keeps this same list reference rather than a copy, so adding views here is what
     * fills the pager.
     */
    private ArrayList<View> pages = new ArrayList<View>();

    @Override
    public boolean isNoTitle() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int loadLayout() {
        return R.layout.ui_guide;
    }

    @Override
    public void initAfterCreate() {
        enableTitleBar(false);
        // This has to come first because `loadPages` ends with `adapter.notifyDataSetChanged()`,
        // and `adapter` stays null until `initEvents` creates it.
        initEvents();
        //加载Page
        loadPages();
    }

    private void loadPages() {
        //page1
        View page = LayoutInflater.from(this)
                .inflate(R.layout.guide_page_item, null);
        page.setBackgroundResource(R.mipmap.guide_item1);
        // The first two pages share the item layout but hide its button, so they can only be
        // swiped past.
        page.findViewById(R.id.btn).setVisibility(View.GONE);
        pages.add(page);
        //page2
        page = LayoutInflater.from(this)
                .inflate(R.layout.guide_page_item, null);
        page.setBackgroundResource(R.mipmap.guide_item2);
        page.findViewById(R.id.btn).setVisibility(View.GONE);
        pages.add(page);
        //page3
        page = LayoutInflater.from(this)
                .inflate(R.layout.guide_page_item, null);
        page.setBackgroundResource(R.mipmap.guide_item3);
        View tb = page.findViewById(R.id.btn);
        tb.setVisibility(View.VISIBLE);
        pages.add(page);
        //button
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before `LoginUI` is opened, and `LaunchUI` routes here only while
                // `SpHelper.isFirstRunApp()` returns true.
                SpHelper.getHelper().hasRunApp();
                startActivity(new Intent(getUI(), LoginUI.class));
                // Finishing the guide takes it off the back stack, so Back from login does not
                // return to it.
                finish();
            }
        });
        //适配器
        adapter.notifyDataSetChanged();
    }

    private void initEvents() {
        viewPager = $View(R.id.guide_pager);
        adapter = new PagerAdapter(pages);
        viewPager.setAdapter(adapter);
    }

    static class PagerAdapter extends android.support.v4.view.PagerAdapter {

        private ArrayList<View> pages = null;

        public PagerAdapter(ArrayList<View> p) {
            pages = p;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // `instantiateItem` returns the page view itself as the key, so comparing by identity
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The view leaves the container but stays in `pages`, so the same instance is added
            // again when the pager needs that position.
            view.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(pages.get(position));
            return pages.get(position);
        }

    }

}

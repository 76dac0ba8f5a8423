/*
 * Lists stored blood-pressure records by date and shows the selected record's high and low
 * readings, with one of five band markers. `initEvents` sets up the list and requests the records
 * from `HisDataHelper`, which delivers them through `onDateQuery`. That callback fills the list
 * shared with the adapter and selects the first record, and tapping a row shows that record. The
 * selected row lives in the adapter's static `index`, which both paths set before notifying the
 * adapter.
 */
package obronix.common.ylesmart.measure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nplibrary.NpAdapter;

import java.util.ArrayList;

import obronix.common.base.BleController;
import obronix.common.bledevice.bean.BloodData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.share.ShareUtil;

public class BloodHistory extends BleController implements HisDataHelper.DataCallback<BloodData> {
    /**
     * `blood1` always shows the larger of the two readings and `blood2` the smaller.
     */
    private TextView blood1, blood2;

    private ListView listView = null;//listview
    private ThisAdapter adapter = null;//adapter
    private ArrayList<BloodData> datas = new ArrayList<BloodData>();//data

    /**
     * These are five band markers, and `showCursor` keeps exactly one of them visible.
     */
    private ImageView[] cursor = new ImageView[5];//游标

    @Override
    public int loadLayout() {
        return R.layout.ui_measure_blood_history;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        //init action bar
        initTitleIcon(R.mipmap.icon_back, R.mipmap.icon_share_blue);
        initTitleTxt(null, R.string.measure_history, null);
        initEvents();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        ShareUtil.showShare(this, null, ShareUtil.loadShare(this, 50, 0));
    }

    private void initEvents() {
        blood1 = $View(R.id.blood1);
        blood2 = $View(R.id.blood2);

        listView = $View(R.id.listview);
        // The adapter is given the same `datas` list, so `onDateQuery`'s `clear` and `addAll`
        // followed by a notify is enough to refresh the rows.
        adapter = new ThisAdapter(this, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BloodData tmp = datas.get(position);
                // The larger value is shown as high whichever field it is stored in. For example,
                // shrink "80" and diastole "130" display high 130 and low 80, with band 1.
                // `Integer.valueOf` throws `NumberFormatException` on a non-numeric string.
                if (Integer.valueOf(tmp.shrink) > Integer.valueOf(tmp.diastole)) {
                    blood1.setText(getString(R.string.measure_blood_high_format, tmp.shrink));
                    blood2.setText(getString(R.string.measure_blood_low_format, tmp.diastole));
                    //设置style
                    showCursor(getIndex(Integer.valueOf(tmp.shrink), Integer.valueOf(tmp.diastole)));
                } else {
                    blood1.setText(getString(R.string.measure_blood_high_format, tmp.diastole));
                    blood2.setText(getString(R.string.measure_blood_low_format, tmp.shrink));
                    //设置style
                    showCursor(getIndex(Integer.valueOf(tmp.diastole), Integer.valueOf(tmp.shrink)));
                }
                // Setting the selected row and then notifying makes `getView` recolour every
                // visible row.
                adapter.index = position;
                adapter.notifyDataSetChanged();
            }
        });

        // the five cursor views have consecutive ids
        for (int i = 0; i < 5; i++) {
            cursor[i] = $View(R.id.cursor1 + i);
        }
        //读取数据
        HisDataHelper.getHelper().queryBlood(this);
    }

    /**
     * `index` must be 0 to 4, which `getIndex` always returns.
     */
    private void showCursor(int index) {
        for (int i = 0; i < 5; i++) {
            cursor[i].setVisibility(View.INVISIBLE);
        }
        cursor[index].setVisibility(View.VISIBLE);
    }

    /**
     * Only the high reading decides the band. Below 120 gives 0, 120 to 139 gives 1, 140 to 159
     * gives 2, 160 to 179 gives 3, and 180 or more gives 4. For example, 145 gives 2.
     */
    private int getIndex(int high, int low) {
        int index = 0;
        if (high >= 120) {
            if (high >= 120 && high <= 139) {
                index = 1;
            } else if (high >= 140 && high <= 159) {
                index = 2;
            } else if (high >= 160 && high <= 179) {
                index = 3;
            } else if (high >= 180) {
                index = 4;
            }
        }
        return index;
    }

    @Override
    public void onDateQuery(final ArrayList<BloodData> data) {
        // An empty result returns early, so the list and readings keep whatever they showed
        // before.
        if (data.size() < 1) {
            return;
        }
        // List and view changes are posted to the UI thread because the adapter reads `datas`
        // while drawing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                datas.addAll(data);
                // The branch below recomputes the band with the values in high and low order, and
                // that later `showCursor` call decides which marker stays visible.
                showCursor(getIndex(Integer.valueOf(data.get(0).shrink), Integer.valueOf(data.get(0).diastole)));
                // The first record is selected by default, which also clears a selection left in
                // the static field from an earlier screen.
                adapter.index = 0;
                BloodData tmp = datas.get(0);
                if (Integer.valueOf(tmp.shrink) > Integer.valueOf(tmp.diastole)) {
                    blood1.setText(getString(R.string.measure_blood_high_format, tmp.shrink));
                    blood2.setText(getString(R.string.measure_blood_low_format, tmp.diastole));
                    showCursor(getIndex(Integer.valueOf(tmp.shrink), Integer.valueOf(tmp.diastole)));
                } else {
                    blood1.setText(getString(R.string.measure_blood_high_format, tmp.diastole));
                    blood2.setText(getString(R.string.measure_blood_low_format, tmp.shrink));
                    showCursor(getIndex(Integer.valueOf(tmp.diastole), Integer.valueOf(tmp.shrink)));
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
    }

    static class Tag {
        public TextView time;

        public Tag(View v) {
            time = (TextView) v.findViewById(R.id.datetime);
            v.setTag(this);
        }
    }

    public static class ThisAdapter extends NpAdapter<BloodData> {

        /**
         * Being static, this value is shared by every `ThisAdapter` and outlives the activity
         * until it is set again.
         */
        public static int index = 0;

        public ThisAdapter(Context c, ArrayList<BloodData> p) {
            super(c, p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BloodData data = datas.get(position);
            View v = convertView;
            // Rows reuse `RSCHistory.Tag` as their holder, and a recycled row is cast back to that
            // tag type, so only new rows are inflated from `item_datetime`.
            RSCHistory.Tag tag = null;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_datetime, null);
                tag = new RSCHistory.Tag(v);
            } else {
                tag = (RSCHistory.Tag) v.getTag();
            }
            tag.time.setText(data.date);
            // Both branches set the colour, so a recycled row never keeps the highlight of the row
            // it last showed.
            if (index == position) {
                tag.time.setTextColor(Color.parseColor("#1963FF"));
            } else {
                tag.time.setTextColor(Color.parseColor("#666666"));
            }
            return v;
        }

    }
}

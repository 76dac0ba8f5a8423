/*
 * Lists stored heart-rate and blood-oxygen records and charts the selected one. On creation it
 * binds the views, draws an empty chart and asks HisDataHelper for the records; onDateQuery then
 * fills the list and charts the first record. Tapping a row parses that record's comma-separated
 * rate and oxygen strings into int arrays. It then switches the legend between oxygen mode and
 * average-rate mode and moves the highlight. The highlighted row is kept in the static
 * ThisAdapter.index, which both paths set before refreshing the adapter.
 */
package obronix.common.ylesmart.measure;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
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
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.share.ShareUtil;
import obronix.common.ylesmart.views.RateViewScc;

public class RSCHistory extends BleController implements HisDataHelper.DataCallback<RateOxData> {

    private ListView listView = null;
    private ThisAdapter adapter = null;
    /**
     * Filled in place by onDateQuery and read by position in the click handler. This is the list
     * object handed to ThisAdapter.
     */
    private ArrayList<RateOxData> rateOxDatas = new ArrayList<>();
    private RateViewScc rateView;
    private TextView avgValue, ref_txt, ref_ox_tv;
    private ImageView ref_oxicon;
    private int index = 0;


    @Override
    public int loadLayout() {
        return R.layout.ui_measure_rate_history;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, R.mipmap.icon_share_blue);
        initTitleTxt(null, R.string.measure_history, null);
        initEvents();
    }

    private void initEvents() {
        rateView = $View(R.id.rateView);
        avgValue = $View(R.id.avgValue);
          ref_oxicon = $View(R.id.ref_oxicon);
        ref_ox_tv = $View(R.id.ref_ox_tv);
        ref_txt = $View(R.id.ref_txt);
        listView = $View(R.id.listview);

        adapter = new ThisAdapter(this, rateOxDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("debug_ratedata:", rateOxDatas.get(position).rateData.data);
                Log.e("debug_oxdata:", rateOxDatas.get(position).oxData.data);
                int[] rateval = null;
                String rateString = rateOxDatas.get(position).rateData.data;
                if (TextUtils.isEmpty(rateString)) {
                    rateval = new int[0];
                } else {
                    // Empty tokens count as 0, and String.split drops trailing empty tokens, so
                    // "72,,75," becomes [72, 0, 75]. A non-numeric token makes Integer.valueOf
                    // throw NumberFormatException.
                    String[] tmp = rateString.split(",");
                    int rateLen = tmp.length;
                    rateval = new int[rateLen];
                    for (int i = 0; i < rateLen; i++) {
                        rateval[i] = Integer.valueOf(TextUtils.isEmpty(tmp[i]) ? "0" : tmp[i]);
                    }
                }
                int[] oxval = null;
                String oxString = rateOxDatas.get(position).oxData.data;
                if (TextUtils.isEmpty(oxString)) {
                    oxval = new int[0];
                } else {
                    String[] tmp = oxString.split(",");
                    int oxLen = tmp.length;
                    oxval = new int[oxLen];
                    for (int i = 0; i < oxLen; i++) {
                        oxval[i] = Integer.valueOf(TextUtils.isEmpty(tmp[i]) ? "0" : tmp[i]);
                    }
                }
                // Any oxygen sample switches to oxygen mode, which hides the average and its
                // reference text and shows the oxygen legend. With no oxygen samples, the average
                // rate is shown instead.
                if (oxval.length > 0) {
                    rateView.enableOx(true);
                    avgValue.setVisibility(View.GONE);
                    ref_txt.setVisibility(View.GONE);
                    ref_oxicon.setVisibility(View.VISIBLE);
                    ref_ox_tv.setVisibility(View.VISIBLE);
                } else {
                    rateView.enableOx(false);
                    avgValue.setVisibility(View.VISIBLE);
                    ref_txt.setVisibility(View.VISIBLE);
                    ref_oxicon.setVisibility(View.GONE);
                    ref_ox_tv.setVisibility(View.GONE);
                }
                rateView.loadViewWithData(rateval, oxval);
                avgValue.setText(getAvg(rateval) + "");
                // The field is static, so the adapter's getView sees the new selection.
                // notifyDataSetChanged then redraws the rows so only this one is highlighted.
                ThisAdapter.index = position;
                adapter.notifyDataSetChanged();
            }
        });
        // Shows an empty chart until the query result arrives. onDateQuery replaces it only when
        // at least one record comes back.
        rateView.loadViewWithData(new int[0], new int[0]);
        HisDataHelper.getHelper().queryRateOx(this);
    }

    /**
     * Callback for queryRateOx. An empty result changes nothing, so the empty chart and list stay
     * in place. The list and widgets are updated inside runOnUiThread because an adapter's data
     * and its views must change on the UI thread, while the logging loop runs on whichever thread
     * delivers the result.
     */
    @Override
    public void onDateQuery(final ArrayList<RateOxData> _rateOxDatas) {
        Log.e("debug_ss", _rateOxDatas.size() + "--->");
        if (_rateOxDatas.size() >= 1) {
            for (RateOxData rateOxData : _rateOxDatas) {
                Log.e("debug_rate", rateOxData.rateData.data);
                Log.e("debug_ox", rateOxData.oxData.data);
                Log.e("debug_date", rateOxData.oxData.date);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rateOxDatas.clear();
                    rateOxDatas.addAll(_rateOxDatas);
                    int[] rateValue = null;
                    // The first record is charted by default and parsed the same way as in the
                    // click handler.
                    String rateString = rateOxDatas.get(0).rateData.data;
                    if (TextUtils.isEmpty(rateString)) {
                        rateValue = new int[0];
                    } else {
                        String[] tmp = rateString.split(",");
                        int rateDataLen = tmp.length;
                        rateValue = new int[rateDataLen];
                        for (int i = 0; i < rateDataLen; i++) {
                            rateValue[i] = Integer.valueOf(TextUtils.isEmpty(tmp[i]) ? "0" : tmp[i]);
                        }
                    }
                    int[] oxValue = null;
                    String oxString = rateOxDatas.get(0).oxData.data;
                    if (TextUtils.isEmpty(oxString)) {
                        oxValue = new int[0];
                    } else {
                        String[] tmp = oxString.split(",");
                        int oxDataLen = tmp.length;
                        oxValue = new int[oxDataLen];
                        for (int i = 0; i < oxDataLen; i++) {
                            oxValue[i] = Integer.valueOf(TextUtils.isEmpty(tmp[i]) ? "0" : tmp[i]);
                        }
                    }
                    Log.e("dfrnih_ddd","查询到数据了------>");
                    if (oxValue.length > 0) {//数据存在的时候就需要隐藏文字
                        rateView.enableOx(true);
                        avgValue.setVisibility(View.GONE);
                        ref_txt.setVisibility(View.GONE);
                        ref_oxicon.setVisibility(View.VISIBLE);
                        ref_ox_tv.setVisibility(View.VISIBLE);
                    } else {
                        rateView.enableOx(false);
                        avgValue.setVisibility(View.VISIBLE);
                        ref_txt.setVisibility(View.VISIBLE);
                        ref_oxicon.setVisibility(View.GONE);
                        ref_ox_tv.setVisibility(View.GONE);
                    }
                    rateView.loadViewWithData(rateValue, oxValue);
                    avgValue.setText(getAvg(rateValue) + "");
                    // Moves the highlight to the record just charted.
                    ThisAdapter.index = 0;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // 无分享标题
        ShareUtil.showShare(RSCHistory.this, null,
                ShareUtil.loadShare(RSCHistory.this, 50, 0));
    }

    /**
     * Row adapter that shows each record's date. index is static, so every ThisAdapter instance
     * shares it. It starts at 0, so the first row is highlighted before any tap.
     */
    public static class ThisAdapter extends NpAdapter<RateOxData> {
        public static int index = 0;

        public ThisAdapter(Context context, ArrayList<RateOxData> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RateOxData data = datas.get(position);
            Tag tag = null;
            // Rows are recycled: a new row creates and attaches its Tag, and a reused row already
            // carries one, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_datetime, null);
                tag = new Tag(convertView);
            } else {
                tag = (Tag) convertView.getTag();
            }
            tag.time.setText(data.date);
            //change color select
            if (index == position) {
                tag.time.setTextColor(Color.parseColor("#1963FF"));
            }else{
                tag.time.setTextColor(Color.parseColor("#666666"));
            }
            return convertView;
        }
    }

    /**
     * Holds a row's date TextView. The constructor stores itself as the row's tag, which is how
     * getView finds it when the row is reused.
     */
    static class Tag {
        public TextView time;

        public Tag(View itemView) {
            time = (TextView) itemView.findViewById(R.id.datetime);
            itemView.setTag(this);
        }
    }

    /**
     * Integer mean that truncates: [70, 71, 73] sums to 214 and gives 71. An empty array returns 0
     * instead of dividing by zero.
     */
    private static int getAvg(int[] values) {
        int result = 0;
        for (int value : values) {
            result += value;
        }
        return values.length >= 1 ? result / values.length : 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
    }
}

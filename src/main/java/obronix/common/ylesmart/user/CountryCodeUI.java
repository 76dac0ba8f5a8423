/*
 * Shows the entries from CountryCode.getCountry() in a ListView and returns the tapped entry to
 * the calling activity under the extra key "code" with result code 300. The back control finishes
 * without setting a result, so the caller gets Android's default canceled result.
 */
package obronix.common.ylesmart.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;

public class CountryCodeUI extends BleController {

	private ListView list;
	private CodeAdapter codeAdapter = null;
	/**
	 * Filled when the activity object is constructed, before initAfterCreate runs. The adapter and
	 * the click handler share this one list, so a clicked position indexes the same entry the row
	 * displays.
	 */
	private ArrayList<CountryCode> codes = CountryCode.getCountry();

	@Override
	public int loadLayout() {
		return R.layout.activity_code_list;
	}

	@Override
	public void initAfterCreate() {
		setRootBg(R.drawable.full_bg_user_info);
		initTitleTxt(null, R.string.region_title, null);
		initTitleIcon(R.mipmap.icon_back, 0);

		list = (ListView) findViewById(R.id.list);
		codeAdapter = new CodeAdapter(codes, this);
		list.setAdapter(codeAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller must check for result code 300 and read the entry from the "code"
				// extra.
				setResult(300, new Intent().putExtra("code", codes.get(position)));
				finish();
			}
		});

	}

	@Override
	public void back(View v) {
		finish();
	}

	static class CodeAdapter extends BaseAdapter {

		private ArrayList<CountryCode> codes = null;
		private Context context;

		public CodeAdapter(ArrayList<CountryCode> codes, Context context) {
			this.codes = codes;
			this.context = context;
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CountryCode code = codes.get(position);
			Tag tag = null;
			// When a row view is recycled, it already carries its holder, because the Tag
			// constructor calls setTag on the view. getTag then returns that holder without
			// another findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.code_item,
						null);

				tag = new Tag(convertView);
			} else {
				tag = (Tag) convertView.getTag();
			}

			tag.name.setText(code.name);
			return convertView;
		}

	}

	static class Tag {
		private TextView name;

		public Tag(View view) {
			name = (TextView) view.findViewById(R.id.name);
			view.setTag(this);
		}
	}

}

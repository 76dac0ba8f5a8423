/*
 * Adapter that shows scanned BLE devices as list rows with name and MAC. Each row's view is reused
 * through a Tag holder kept in the view's tag. A row click calls onDeviceChoice, which does
 * nothing here, so a subclass supplies the response.
 */
package obronix.common.ylesmart.user.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nplibrary.NpAdapter;
import com.sytero.blemanager.BleDevice;

import java.util.ArrayList;

import obronix.common.ylesmart.R;

public class ScanAdapter extends NpAdapter<BleDevice> {
    public ScanAdapter(Context context, ArrayList<BleDevice> datas) {
        super(context,datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final BleDevice device = datas.get(position);
        Tag tag;
        // A new row is inflated only when none is recycled. A recycled row gets its holder back
        // from its tag.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device,null);
            tag = new Tag(convertView);
        }
        else tag = (Tag) convertView.getTag();
        tag.name.setText(device.getName());
        tag.mac.setText(device.getMac());
        // The listener is set again on each bind, so a reused row reports the device now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceChoice(device);
            }
        });
        return convertView;
    }

    static class Tag {
        private TextView name,mac;

        /**
         * Stores itself as the row's tag, which is what makes the cast in getView work on reuse.
         */
        private Tag(View convertView){
            name = (TextView) convertView.findViewById(R.id.newDeviceName);
            mac = (TextView) convertView.findViewById(R.id.newDeviceMac);
            convertView.setTag(this);
        }
    }

    /**
     * Empty hook, called with the clicked row's device. Override it to act on the choice.
     */
    protected void onDeviceChoice(BleDevice device) {
    }
}

/*
 * Reacts to any broadcast it is registered for by logging the intent's action and starting
 * NotificationService, so each such broadcast requests that the listener service be started.
 */
package obronix.common.ylesmart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytero.utils.Loger;

import obronix.common.ylesmart.service.NotificationService;

public class LiveActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Loger.e("debug__acion-->" + action);
        Intent notifyService = new Intent(context, NotificationService.class);
        context.startService(notifyService);

    }
}

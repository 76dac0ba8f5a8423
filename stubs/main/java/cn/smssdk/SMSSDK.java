package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the outside SMS-code service (it cannot be had here). It keeps one code per
 * country code + phone number, "sends" it to the log instead of an SMS and checks the code that is
 * submitted, answering through the registered EventHandlers.
 */
public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final ArrayList<EventHandler> handlers = new ArrayList<>();
    private static final HashMap<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(country + phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": code " + code);
        // Handlers are answered on the calling thread before this method returns, unlike the real
        // service, which answers only after its network request.
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (SMSSDK.class) {
            sent = codes.get(country + phone);
            if (sent != null && sent.equals(code))
                codes.remove(country + phone);
        }
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable(sent == null ? "no code was sent to this number" : "wrong code"));
        }
    }

    private static void answer(int event, int result, Object data) {
        ArrayList<EventHandler> list;
        synchronized (SMSSDK.class) {
            list = new ArrayList<>(handlers);
        }
        for (EventHandler handler : list) {
            handler.afterEvent(event, result, data);
        }
    }
}

/*
 * Runs the app's first-use path under Robolectric with native graphics and a fixed 360x640 dp
 * xhdpi screen, so screenshots have real pixels and a stable size. Each step chains through
 * follow, which waits for the current activity's started intent, builds that activity from it and
 * takes a screenshot. waitFor interleaves real sleeps with looper time, because StubServer and
 * SimWatch answer on other threads and the main looper only runs queued work when idled. shot
 * numbers each file by the count of screens saved so far, so the file names follow the order of
 * the run.
 */
package obronix.common.ylesmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import obronix.common.bledevice.SimWatch;
import obronix.common.ylesmart.net.StubServer;
import obronix.common.ylesmart.service.UpgService;

/**
 * The app's start as its host starts it (README, "Start the app"). With the stand-in server and
 * the simulated watch running, Robolectric creates App and the runner launches LaunchUI, follows
 * each activity that gets started and acts as a first-time user where a screen waits for one:
 * through the guide, logging in, the main screen's three tabs, pairing the watch, and back to the
 * home tab with the watch's steps. Each screen is saved as target/screens/NN-Name.png and the
 * screens are printed at the end. Not a test (its name does not end in Test): run it with
 * mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    /**
     * The same phone number and password are registered on the server below and typed into the
     * login form.
     */
    private static final String PHONE = "13800000000", PWD = "123456";

    private final List<String> screens = new ArrayList<>();
    private final File dir = new File("target/screens");
    private App app;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        app = (App) RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        server.addAccount("86", PHONE, PWD);
        server.putFirmware("YLsmart", App.getVersionName(), new byte[1024]);
        SimWatch watch = SimWatch.install();
        // These are today's totals, which the home tab is expected to show at the end.
        watch.setToday(6240, 4400, 210, 48, 300, 120, 60);

        Activity launch = Robolectric.buildActivity(obronix.common.ylesmart.launch.LaunchUI.class).setup().get();
        shot(launch, "");
        idle(2000); // the splash routes after 2 s

        Activity guide = follow(launch);
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Page 1 is already showing, so the loop starts at index 1 and names the shots -page2
        // onward.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle(100);
            shot(guide, "-page" + (i + 1));
        }
        // The ViewPager also keeps neighbouring pages as children, so only the page whose button
        // is shown gets clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn);
            if (button.isShown()) button.performClick();
        }

        Activity login = follow(guide);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        shot(login, "-filled");
        // The login button is found by its text, searching the whole window.
        find(login.getWindow().getDecorView(), login.getString(R.string.acc_login)).performClick();
        Activity main = follow(login);

        main.findViewById(R.id.radioBtn2).performClick();
        idle(100);
        shot(main, "-measure");
        main.findViewById(R.id.radioBtn3).performClick();
        idle(100);
        shot(main, "-settings");

        // pair the watch: My watch, search, pick it, confirm
        main.findViewById(R.id.right_item1).performClick();
        idle(100);
        // Waits for the scan screen that the My watch item starts.
        final Activity scan = follow(main);
        find(scan.getWindow().getDecorView(), scan.getString(R.string.start_scan)).performClick();
        final ListView list = scan.findViewById(R.id.scan_list);
        // Devices appear only after the scan runs on other threads, so the list is polled for up
        // to 5 s.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        shot(scan, "-found");
        list.getChildAt(0).performClick();
        idle(100);
        // Picking a device opens a confirmation dialog, and the newest dialog is that one.
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.okDone).performClick();
        // Waits for the watch's start-up sequence after pairing; the result is not checked.
        watch.awaitStartup();
        idle(500);
        shot(scan, "-paired");
        // Back closes the scan screen. main is still the same object, so it is used straight away.
        scan.onBackPressed();

        // back on the home tab, which reads today's steps from the watch
        main.findViewById(R.id.radioBtn1).performClick();
        // 1.5 s of looper time lets the home tab read today's steps.
        idle(1500);
        shot(main, "-home");

        System.out.println("Screens:");
        for (String screen : screens) {
            System.out.println("  " + screen);
        }
        server.stop();
    }

    /** Launches the activity the given one started, as the system would, and saves its screen. */
    private Activity follow(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Taking the intent removes it, so a later follow from the same activity waits for a new
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        // the system would bind the main screen to UpgService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgService.class),
                Robolectric.setupService(UpgService.class).onBind(next));
        // The class comes from the intent's component, as the system would resolve it.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        // Lets work posted during creation run before the screenshot.
        idle(300);
        shot(activity, "");
        return activity;
    }

    /** Runs the main looper, giving network and Bluetooth threads real time, until the condition holds (5 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round is 100 ms of real time plus 100 ms of looper time, for 50 rounds at most,
        // about 5 s in all.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        if (!condition.call()) {
            // screens is never empty here, because the launch screen is saved before any wait.
            throw new AssertionError("the app did not get on after " + screens.get(screens.size() - 1));
        }
    }

    private void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first TextView, Buttons included, whose text equals
        // the string. contentEquals compares any CharSequence, including styled text. Returns null
        // when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the window onto a bitmap and writes it as a PNG. */
    private void shot(Activity activity, String part) throws Exception {
        String name = activity.getClass().getSimpleName() + part;
        View decor = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size is the configured screen's size
        // in pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // With two screens already saved, the next one is written as 03-<class name><part>.png.
        File file = new File(dir, String.format("%02d-%s.png", screens.size() + 1, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screens.add(name + "  ->  " + file.getPath());
    }
}

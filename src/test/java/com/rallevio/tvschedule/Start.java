/*
 * Runs the app once under Robolectric with native graphics and a local ScheduleSite, prints what
 * the screen shows and saves the drawn window as target/screen.png. When the channel system
 * property names a set, that picker row is clicked and the six tabs' programs are printed;
 * otherwise the picker stays up and its rows are printed instead. awaitLoad is shared with
 * MainActivityTest to wait for a load to finish.
 */
package com.rallevio.tvschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevio.tvschedule.bean.ChannelVo;
import com.rallevio.tvschedule.helper.ChannelHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import schedulesite.ScheduleSite;

/**
 * The app's start, with Robolectric as its host and the schedule-site stand-in behind the JVM's
 * proxy setting: mvn -B -q test -Dtest=Start [-Dchannel=지상파]. Prints what the screen shows and
 * saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ScheduleSite site = new ScheduleSite();
        // The port is printed so the site can be reached while the run lasts.
        System.out.println("schedule site stand-in: 127.0.0.1:" + site.port());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<ChannelVo> channelList = ChannelHelper.getChannelList();
        for (int row = 0; row < channelList.size(); row++) {
            // equals against a null property never matches, so without -Dchannel no row is
            // clicked.
            if (channelList.get(row).name.equals(System.getProperty("channel"))) {
                shadowOf(activity.lvChannel).performItemClick(row);
            }
        }
        // With the picker still up, no load runs and the overlay is already hidden, so this
        // returns at once.
        awaitLoad(activity);

        System.out.println(activity.tvDate.getText());
        for (int tabIdx = 0; tabIdx < 6; tabIdx++) {
            System.out.print("[" + activity.sectionsPagerAdapter.getPageTitle(tabIdx) + "] ");
        }
        System.out.println();
        if (activity.llChannel.getVisibility() == View.VISIBLE) {
            ListAdapter rows = activity.lvChannel.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, activity.lvChannel);
                System.out.println("  " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                        + "  (" + ((TextView) row.findViewById(R.id.tv_subname)).getText() + ")");
            }
        } else {
            for (int tabIdx = 0; tabIdx < 6; tabIdx++) {
                System.out.println(activity.sectionsPagerAdapter.getPageTitle(tabIdx));
                ListView programs = activity.sectionsPagerAdapter.getItem(tabIdx).getView().findViewById(R.id.lv_schedule);
                for (int i = 0; i < programs.getCount(); i++) {
                    JSONObject program = (JSONObject) programs.getItemAtPosition(i);
                    // ▶ marks the activated row, the current program.
                    System.out.println((programs.getAdapter().getView(i, null, programs).isActivated() ? "  ▶ " : "    ")
                            + program.getString("startDate") + " " + program.getString("startTime") + " " + program.getString("title")
                            + (program.getBoolean("isLive") ? " [LIVE]" : "") + (program.getBoolean("isHD") ? " [HD]" : ""));
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its width and height give the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        site.stop();
    }

    /** Runs the main looper until the load thread's message has hidden the progress overlay. */
    static void awaitLoad(Activity activity) throws InterruptedException {
        View overlay = activity.findViewById(R.id.ll_progress_layout);
        // Waits at most 300 rounds of 50 ms, about 15 seconds. The load runs on another thread and
        // posts its result to the main looper, which Robolectric runs only when idled. On timeout
        // it returns without failing, and the caller's assertions show the state.
        for (int i = 0; i < 300 && overlay.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Robolectric tests that drive MainActivity through its channel-set picker, schedule loading, date
 * bar, menus, back dialog and banner ads, with a local ScheduleSite answering the schedule
 * requests. setUp sets the default time zone so the local clock reads 21:45 and resets the
 * process-wide channel set; tearDown stops the site and restores the zone. Each test builds the
 * activity through start, which can save a set name first, then waits with Start.awaitLoad until
 * the load hides the progress overlay. rows, programs and current read a tab's ListView through
 * the page fragment that the pager adapter keeps for that tab.
 */
package com.rallevio.tvschedule;

import static com.rallevio.tvschedule.Start.awaitLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.rallevio.tvschedule.helper.ADHelper;
import com.rallevio.tvschedule.helper.ChannelHelper;
import com.rallevio.tvschedule.helper.ConfHelper;
import com.rallevio.tvschedule.helper.NaverTvScheduleHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import schedulesite.ScheduleSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Milliseconds in one day, used both for the clock offset and for its wrap-around.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Saved before setUp replaces the default, so tearDown can put it back.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private ScheduleSite site;

    @Before
    public void setUp() throws Exception {
        // The local time is 21:45 whenever the tests run, so the shown day and the current program are known.
        long offset = ((21 * 60 + 45) * 60 * 1000L - System.currentTimeMillis() % DAY) % DAY;
        // Keeps the offset between minus and plus half a day; for example, at 03:00 UTC the line
        // above gives +18h45m, and this turns it into −5h15m, which also reads 21:45 locally.
        offset += offset > DAY / 2 ? -DAY : offset < -DAY / 2 ? DAY : 0;
        // The zone's ID is only a label. Calendar.getInstance in mmdd and assertShownDay uses this
        // default, so the expected days match the pinned clock.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "21:45"));
        // The channel names are process-wide: back to the ones a fresh start has.
        NaverTvScheduleHelper.setChannel(ChannelHelper.getChannel("지상파"));
        // A fresh site for each test; aFailedLoadKeepsTheTabsAndSaysSo stops it early to make a
        // load fail.
        site = new ScheduleSite();
    }

    @After
    public void tearDown() {
        site.stop();
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void firstStartOffersTheChannelSets() {
        MainActivity activity = start(null);

        // start(null) saves no set name, so the picker is up and no load has started.
        assertEquals(View.VISIBLE, activity.llChannel.getVisibility());
        assertEquals(View.GONE, activity.llProgressLayout.getVisibility());
        ListAdapter rows = activity.lvChannel.getAdapter();
        assertEquals(ChannelHelper.getChannelList().size(), rows.getCount());
        // Row 1 is the second set in ChannelHelper's list. Its subname joins the second group of
        // six names (TV CHOSUN), not the tab names (TV조선).
        View row = rows.getView(1, null, activity.lvChannel);
        assertEquals("종합편성", text(row, R.id.tv_name));
        assertEquals("JTBC,MBN,채널A,TV CHOSUN,연합뉴스TV,YTN", text(row, R.id.tv_subname));
    }

    @Test
    public void tappingASetSavesItAndLoadsItsChannels() throws Exception {
        MainActivity activity = start(null);

        shadowOf(activity.lvChannel).performItemClick(1);

        assertEquals(View.GONE, activity.llChannel.getVisibility());
        assertEquals("종합편성", ConfHelper.getChannel(activity));
        // The saved schedule type is the picked set's first channel.
        assertEquals("JTBC", ConfHelper.getScheduleType(activity));
        // The tabs take the set's first six names, the ones spelled TV조선.
        assertEquals(Arrays.asList("JTBC", "MBN", "채널A", "TV조선", "연합뉴스TV", "YTN"), tabTitles(activity));
        assertEquals(View.VISIBLE, activity.llProgressLayout.getVisibility());
        awaitLoad(activity);
        // Tab 0's first row is today's midnight program from the site's data, marked as a rerun
        // with (재).
        assertEquals(mmdd(0) + " 00:00 뉴스룸 (재)", rows(activity, 0).get(0));
    }

    @Test
    public void aSavedSetStartsWithoutThePicker() throws Exception {
        MainActivity activity = start("종합편성");
        assertEquals(View.GONE, activity.llChannel.getVisibility());
        assertEquals(Arrays.asList("JTBC", "MBN", "채널A", "TV조선", "연합뉴스TV", "YTN"), tabTitles(activity));
        assertEquals(View.VISIBLE, activity.llProgressLayout.getVisibility());
        awaitLoad(activity);

        // A saved name that is no longer offered keeps the default titles; its load finds no set.
        NaverTvScheduleHelper.setChannel(ChannelHelper.getChannel("지상파"));
        // The set name saved here matches no set in ChannelHelper's list.
        activity = start("없는 채널");
        assertEquals(View.GONE, activity.llChannel.getVisibility());
        assertEquals(Arrays.asList("KBS1", "KBS2", "MBC", "SBS", "EBS1", "EBS2"), tabTitles(activity));
        awaitLoad(activity);
        // A load with no set to fetch shows the same message as a network failure.
        assertEquals("인터넷에 연결을 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelMenuShowsThePickerAgain() throws Exception {
        MainActivity activity = start("지상파");
        awaitLoad(activity);

        shadowOf(activity).clickMenuItem(R.id.menu_channel);

        assertEquals(View.VISIBLE, activity.llChannel.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = start(null);

        activity.onBackPressed();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
        assertEquals("예", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The dialog's custom view is an AdView whose loadAd always reports a network error here.
        assertTrue(shadowOf(dialog).getView() instanceof AdView);
        assertEquals("아니요", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismiss goes through the main looper, so the looper is idled before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startFallsBackToTheAdFitBannerThatFollowsTheLifecycle() throws Exception {
        // Built through a controller rather than start, so the test can step the activity through
        // pause, resume and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BannerAdView banner = activity.findViewById(R.id.adview_adam);

        // The AdMob view's load fails, so its frame stays hidden and the AdFit banner is shown in
        // its place.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_banner).getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("AD", banner.getText().toString());
        controller.pause();
        assertFalse(banner.isEnabled());
        controller.resume();
        assertTrue(banner.isEnabled());
        controller.pause().stop().destroy();
        assertEquals("", banner.getText().toString());
        // ADHelper's adfitMap is private and static, so it is read by reflection; after destroy it
        // must no longer hold this activity.
        Field adfitMap = ADHelper.class.getDeclaredField("adfitMap");
        adfitMap.setAccessible(true);
        assertFalse(((Map<?, ?>) adfitMap.get(null)).containsKey(activity));
    }

    @Test
    public void aLoadFillsEachTabWithItsChannelsDay() throws Exception {
        MainActivity activity = start("지상파");
        awaitLoad(activity);

        Map<String, List<String>> lineups = new HashMap<>();
        // Each line of the site's data file holds a channel, a start time and a title, split by
        // tabs; lines starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(ScheduleSite.DATA))) {
            String[] program = line.split("\t");
            if (!line.startsWith("#")) lineups.computeIfAbsent(program[0], k -> new ArrayList<>()).add(program[1] + " " + program[2]);
        }
        for (int tabIdx = 0; tabIdx < 6; tabIdx++) {
            // The shown day, then the next day's programs before 06:00.
            List<String> expected = new ArrayList<>();
            for (String program : lineups.get(tabTitles(activity).get(tabIdx))) expected.add(mmdd(0) + " " + program);
            for (String program : lineups.get(tabTitles(activity).get(tabIdx))) {
                // String order works because start times are zero-padded HH:mm, so "05:30" sorts
                // before "06:00" and "21:30" after it.
                if (program.compareTo("06:00") < 0) expected.add(mmdd(1) + " " + program);
            }
            assertEquals(expected, rows(activity, tabIdx));
        }
        ListView programs = programs(activity, 0);
        // Row 8 on KBS1 starts at 21:30, the last program begun by the pinned 21:45 clock, so it
        // is the activated row and row 7 is not.
        View row = programs.getAdapter().getView(8, null, programs);
        assertEquals("21:30", text(row, R.id.tv_time));
        assertEquals("대하드라마 (2부)", text(row, R.id.tv_title));
        assertTrue(row.isActivated());
        assertEquals(View.GONE, row.findViewById(R.id.tv_live).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hd).getVisibility());
        assertFalse(programs.getAdapter().getView(7, null, programs).isActivated());
    }

    @Test
    public void tappingAProgramSearchesForIt() throws Exception {
        MainActivity activity = start("지상파");
        awaitLoad(activity);

        shadowOf(programs(activity, 0)).performItemClick(8);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("대하드라마 (2부)", intent.getStringExtra("ScheduleName"));
    }

    @Test
    public void theCurrentProgramIsTheLastOneStartedWhenALaterOneFollows() throws Exception {
        MainActivity activity = start(null);
        // schDateMap is filled directly, and message 0 on the activity's handler then redraws the
        // tabs from it without any network load.
        activity.schDateMap.put("KBS1", day("21:00", "22:00"));
        activity.schDateMap.put("KBS2", day("21:45", "21:46"));
        activity.schDateMap.put("MBC", day("20:00", "21:00"));

        activity.handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();

        // KBS1 has 21:00 begun and 22:00 still ahead, so row 0 is current. KBS2's 21:45 starts
        // exactly at the clock time, with 21:46 still ahead, so row 0 is current too. MBC's
        // programs have both begun and none follows them, so no row is current (−1).
        assertEquals(0, current(activity, 0));
        assertEquals(0, current(activity, 1));
        assertEquals(-1, current(activity, 2));
    }

    @Test
    public void aFailedLoadKeepsTheTabsAndSaysSo() throws Exception {
        MainActivity activity = start("지상파");
        awaitLoad(activity);
        List<String> shown = rows(activity, 0);
        // With the site stopped, the load started by picking the set again fails.
        site.stop();

        shadowOf(activity).clickMenuItem(R.id.menu_channel);
        shadowOf(activity.lvChannel).performItemClick(0);
        awaitLoad(activity);

        assertEquals("인터넷에 연결을 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.llProgressLayout.getVisibility());
        // The tab still holds the rows from the earlier, successful load.
        assertEquals(shown, rows(activity, 0));
    }

    @Test
    public void theDateBarMovesTheShownDayWithoutANewLoad() throws Exception {
        MainActivity activity = start("지상파");
        awaitLoad(activity);

        activity.tvNext.performClick();
        // The overlay stays hidden: moving the day uses the schedule already loaded.
        assertEquals(View.GONE, activity.llProgressLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertShownDay(activity, 1);

        activity.tvPre.performClick();
        activity.tvPre.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShownDay(activity, -1);

        activity.tvDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        // Sets the picker to three days from today on the pinned clock before confirming.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShownDay(activity, 3);
    }

    /**
     * The set name is saved before the activity is built, which is what lets it start without the
     * picker.
     */
    private static MainActivity start(String savedChannel) {
        if (savedChannel != null) {
            ConfHelper.saveChannel(RuntimeEnvironment.getApplication(), savedChannel);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertShownDay(MainActivity activity, int days) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // tvDate shows the date as yyyy-MM-dd plus a short weekday name in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd E").format(day.getTime()), activity.tvDate.getText().toString());
        // For every shown day, tab 0's first row is KBS 뉴스 at 00:00.
        assertEquals(mmdd(days) + " 00:00 KBS 뉴스", rows(activity, 0).get(0));
    }

    private static String mmdd(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // MMdd is the form of each day key and of each program's startDate, for example "1231".
        return new SimpleDateFormat("MMdd").format(day.getTime());
    }

    /**
     * Builds one day keyed by today's MMdd, in which each program's title equals its start time so
     * the tests can tell the programs apart.
     */
    private static HashMap<String, JSONArray> day(String... startTimes) throws Exception {
        JSONArray programs = new JSONArray();
        for (String startTime : startTimes) {
            programs.put(new JSONObject().put("startDate", mmdd(0)).put("startTime", startTime).put("title", startTime));
        }
        HashMap<String, JSONArray> days = new HashMap<>();
        days.put(mmdd(0), programs);
        return days;
    }

    private static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static ListView programs(MainActivity activity, int tabIdx) {
        // getItem returns the page that the adapter keeps for each position, so this is the
        // ListView that is actually on screen.
        return activity.sectionsPagerAdapter.getItem(tabIdx).getView().findViewById(R.id.lv_schedule);
    }

    private static List<String> rows(MainActivity activity, int tabIdx) throws Exception {
        List<String> rows = new ArrayList<>();
        ListView programs = programs(activity, tabIdx);
        for (int i = 0; i < programs.getCount(); i++) {
            // The items are the JSON objects that setSchedule handed to the page.
            JSONObject program = (JSONObject) programs.getItemAtPosition(i);
            rows.add(program.getString("startDate") + " " + program.getString("startTime") + " " + program.getString("title"));
        }
        return rows;
    }

    private static int current(MainActivity activity, int tabIdx) {
        ListView programs = programs(activity, tabIdx);
        for (int i = 0; i < programs.getCount(); i++) {
            // Each row is built fresh with a null convertView, so its activated flag comes only
            // from the adapter's current index.
            if (programs.getAdapter().getView(i, null, programs).isActivated()) return i;
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Tests for the AGP groups tab on the main screen. A LocalHttpServer answers four routes: the
 * member list, vital signs, evacuate and reset. Before each test the first-run guide switches AGP
 * on, enters the main screen against the server, logs in and opens the groups tab. The vital-signs
 * route waits on a latch that is released only once the member tiles are drawn, so members arrive
 * first and heart rates later. Helper methods turn the group tabs, pager pages and grid tiles into
 * strings. The tests then check what is shown, how groups made on the terminal are created, edited
 * and deleted, and how evacuation requests are sent and refused.
 */
package com.valtanor.ui.agp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.ui.agp.adapter.AGPPagerAdapter;
import com.valtanor.ui.agp.ui.CreateGroupActivity;
import com.valtanor.ui.agp.ui.GroupSelectionActivity;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * AGP groups (main screen's "Groups" tab, switched on in the first-run guide): the breathing
 * apparatus members and their vital signs polled from the dispatch server (played on 127.0.0.1),
 * groups made on the terminal, evacuation.
 */
@RunWith(RobolectricTestRunner.class)
public class AgpGroupsTest {
    /**
     * Each path is a server route, and server.requestsTo(path) later returns what the app sent to
     * it.
     */
    private static final String AGP = "/mdcs/airBreathController/getAGPData";
    private static final String SMTZ = "/mdcs/vitalSignsController/getSMTZData";
    private static final String EVACUATE = "/mdcs/airBreathController/sendAGPEvacuationData";
    private static final String RESET = "/mdcs/airBreathController/sendResetAGPEvacuationData";

    /** Two members in two teams: Li with full air, Wang low on air and already evacuating. */
    private static final String MEMBERS = "[" + member("A1", "S1", "Li", "Team1", "200", "125", "0", "36.5")
            + "," + member("A2", "S2", "Wang", "Team2", "50", "30", "2", "37.1") + "]";

    /**
     * Created on port 0, so the system picks a free port; AndroidHost.enter hands that port to the
     * app.
     */
    private LocalHttpServer server;
    /**
     * One count: released in setup once both member tiles show, and again in end so a blocked
     * vital-signs handler never sits out its full 60 seconds.
     */
    private final CountDownLatch membersShown = new CountDownLatch(1);
    /**
     * Kept so the main screen can be paused, stopped, restarted and resumed around the group
     * screens started from it.
     */
    private ActivityController<ActivitySmsBase> mainController;
    private ActivitySmsBase main;

    /**
     * Builds one member object with every value as a string and fixed packetflag and hostflag. The
     * rows expect remaining time 125 as "02:05" and 30 as "00:30", and evasignal "0" with the
     * evacuate label and "2" with the reset label.
     */
    private static String member(String online, String serial, String name, String team, String pressure,
            String remaining, String evasignal, String temperature) {
        return String.format("{\"onlineserial\":\"%s\",\"serialnumber\":\"%s\",\"membername\":\"%s\","
                + "\"teamname\":\"%s\",\"packetflag\":\"7\",\"hostflag\":\"4\",\"pressurevalue\":\"%s\","
                + "\"remainingtime\":\"%s\",\"evasignalval\":\"%s\",\"temperature\":\"%s\"}",
                online, serial, name, team, pressure, remaining, evasignal, temperature);
    }

    @Before
    public void openGroupsTab() throws Exception {
        server = new LocalHttpServer(0);
        // getAGPData's obj is the member array written as a JSON string
        server.route(AGP, (r, ex) -> LocalHttpServer.send(ex, 200,
                "{\"success\":true,\"obj\":\"" + MEMBERS.replace("\"", "\\\"") + "\"}"));
        // the vital signs come once the members are known (a slower server part)
        server.route(SMTZ, (r, ex) -> {
            try {
                // Blocks this request until the member tiles are counted down, or 60 seconds pass;
                // it answers in both cases.
                membersShown.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still sends the reply.
                Thread.currentThread().interrupt();
            }
            // Heart rates are keyed by kh_id, which matches each member's serial number: S1 is Li
            // with 88, S2 is Wang with 120.
            LocalHttpServer.send(ex, 200, "{\"success\":true,\"obj\":[{\"kh_id\":\"S1\",\"user_hr\":\"88\"},"
                    + "{\"kh_id\":\"S2\",\"user_hr\":\"120\"}]}");
        });
        // Evacuate and reset both succeed here; the refusal test puts a failing evacuate handler
        // on the same path.
        server.route(EVACUATE, (r, ex) -> LocalHttpServer.send(ex, 200, "{\"success\":true}"));
        server.route(RESET, (r, ex) -> LocalHttpServer.send(ex, 200, "{\"success\":true}"));

        // first-run guide: the dispatch server on 127.0.0.1, groups (AGP) switched on
        Activity guide = AndroidHost.guide();
        // The AGP switch is toggled in the guide before entering, so the main screen is built with
        // the groups tab.
        guide.findViewById(R.id.on_off_agp_setting).performClick();
        mainController = AndroidHost.enter(guide, server); // the HTTP port the server hands out
        main = mainController.get();
        AndroidHost.logIn();

        // The first child of the bottom bar holds the tabs; child 1 is checked to be the groups
        // tab by its label before it is clicked.
        ViewGroup bottomTabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.message_base_bottom)).getChildAt(0);
        assertEquals(main.getString(R.string.agp), text(bottomTabs.getChildAt(1)));
        bottomTabs.getChildAt(1).performClick();
        // Three tabs (all members, Team1, Team2) and both tiles on page 0 must be shown before the
        // latch lets the vital signs through.
        assertTrue(AndroidHost.runUntil(() -> tabs().size() == 3 && rows(0).size() == 2));
        membersShown.countDown();
        // The "all members" tab gains its member count, " 2", once the vital signs come in.
        assertTrue(AndroidHost.runUntil(() -> tabs().get(0).equals(main.getString(R.string.all_members) + " 2")));
    }

    @After
    public void end() {
        // A no-op if setup already counted down; otherwise it frees a waiting vital-signs handler
        // before the server is stopped.
        membersShown.countDown();
        mainController.pause().stop().destroy(); // stops the fragment's poll timer
        AndroidHost.stopServices();
        server.stop();
    }

    @Test
    public void groupsShowTheMembersAndVitalSignsPolledFromTheServer() throws Exception {
        // On the groups tab the AGP title bar shows and the usual action bar is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.agp_title).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_bar).getVisibility());
        String all = main.getString(R.string.all_members);
        assertEquals(List.of(all + " 2", "Team1 1", "Team2 1"), tabs());
        // name, heart rate, temperature, remaining air time, air pressure, evacuate button
        assertEquals(List.of("Li||36.5|02:05|200|撤离", "Wang||37.1|00:30|50|重置撤离"), rows(0));
        // Each team's page shows only its own member.
        assertEquals(List.of("Li||36.5|02:05|200|撤离"), rows(1));
        assertEquals(List.of("Wang||37.1|00:30|50|重置撤离"), rows(2));
        assertEquals("GET", server.requestsTo(AGP).get(0).method);

        // the tiles take the polled vital signs when they are drawn anew (the tab opened again)
        ViewGroup bottomTabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.message_base_bottom)).getChildAt(0);
        // Switching to the first bottom tab and back draws the tiles again, now with the polled
        // heart rates.
        bottomTabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bottomTabs.getChildAt(1).performClick();
        assertTrue(AndroidHost.runUntil(() -> pages() == 3 && rows(0).size() == 2));
        assertEquals(List.of("Li|88|36.5|02:05|200|撤离", "Wang|120|37.1|00:30|50|重置撤离"), rows(0));
        // groupNames drops the appended counts, leaving the plain tab names.
        assertEquals(List.of(all, "Team1", "Team2"), groupNames());
        // Back on the groups tab goes to the activity's own handling (the groups fragment has no modes)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aGroupIsCreatedFromTickedMembersEditedAndDeleted() throws Exception {
        // "+" in the groups title bar: a name, then the members
        main.findViewById(R.id.iv_add_group).performClick();
        // Pops the recorded start, so later calls see only newer starts.
        ShadowActivity.IntentForResult toCreate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateGroupActivity.class.getName(), toCreate.intent.getComponent().getClassName());
        // The main screen is paused and stopped while the group screens are on top, then restarted
        // below.
        mainController.pause().stop();
        Activity create = Robolectric.buildActivity(CreateGroupActivity.class, toCreate.intent).setup().get();
        // Clears starts left in the shadow's queues, so the null check below sees only what this
        // screen starts.
        forgetStarts(create);
        create.findViewById(R.id.right_text_title).performClick();
        // With no name, confirming shows the empty-name toast and starts nothing.
        assertEquals(create.getString(R.string.input_group_isnull), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(create).getNextStartedActivityForResult());
        ((EditText) create.findViewById(R.id.et_input_group)).setText("Rescue");
        create.findViewById(R.id.right_text_title).performClick();
        // With a name, confirming starts the member selection for a result.
        Intent toSelect = shadowOf(create).getNextStartedActivityForResult().intent;

        Activity select = selection(toSelect);
        assertEquals("Rescue", text(select.findViewById(R.id.tv_top_title)));
        // Two member tiles, neither ticked.
        assertEquals(List.of(false, false), ticks(select));
        tile(select, 0).findViewById(R.id.ll_memberinfo).performClick(); // Li
        assertEquals(List.of(true, false), ticks(select));
        // Ticking Li adds the ticked count to the title: "Rescue" becomes "Rescue1".
        assertEquals("Rescue1", text(select.findViewById(R.id.tv_top_title)));
        select.findViewById(R.id.right_text_title).performClick();
        assertTrue(select.isFinishing());
        // Hands the selection's result code back to the create screen, which then finishes.
        shadowOf(create).receiveResult(toSelect, shadowOf(select).getResultCode(), null);
        assertTrue(create.isFinishing());
        // Main gets RESULT_CANCELED from the create screen; the new group must still show after
        // restart and resume.
        shadowOf(main).receiveResult(toCreate.intent, Activity.RESULT_CANCELED, null);
        mainController.restart().resume();
        // A fourth page for the new group, with Li's tile and the add tile.
        assertTrue(AndroidHost.runUntil(() -> pages() == 4 && rows(3).size() == 2));
        assertEquals("Rescue", groupNames().get(3));
        // the group made here ends with the "add member" tile
        assertEquals(List.of("Li|88|36.5|02:05|200|撤离", "+"), rows(3));

        // the "add member" tile edits the group: its members come ticked; Wang in, Li out
        tile(page(3), 1).findViewById(R.id.rl_add_member).performClick();
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        select = selection(toEdit);
        // The group's current member, Li, comes ticked.
        assertEquals(List.of(true, false), ticks(select));
        tile(select, 0).findViewById(R.id.ll_memberinfo).performClick();
        // Tapping Li unticks him and tapping Wang ticks her, so Wang alone stays in the group.
        tile(select, 1).findViewById(R.id.ll_memberinfo).performClick();
        select.findViewById(R.id.right_text_title).performClick();
        assertTrue(select.isFinishing());
        mainController.restart().resume();
        // Waits until the page is redrawn with Wang first, not just until it has two tiles.
        assertTrue(AndroidHost.runUntil(() -> rows(3).size() == 2 && rows(3).get(0).startsWith("Wang")));
        assertEquals(List.of("Wang|120|37.1|00:30|50|重置撤离", "+"), rows(3));

        // a new selection starts with nothing ticked, whatever was ticked before
        main.findViewById(R.id.iv_add_group).performClick();
        toCreate = shadowOf(main).getNextStartedActivityForResult();
        mainController.pause().stop();
        create = Robolectric.buildActivity(CreateGroupActivity.class, toCreate.intent).setup().get();
        ((EditText) create.findViewById(R.id.et_input_group)).setText("Second");
        create.findViewById(R.id.right_text_title).performClick();
        toSelect = shadowOf(create).getNextStartedActivityForResult().intent;
        select = selection(toSelect);
        // Nothing is ticked, although Li and Wang were each ticked in the earlier selections.
        assertEquals(List.of(false, false), ticks(select));
        // Leaving by the back button makes no group; both screens above main report
        // RESULT_CANCELED.
        select.findViewById(R.id.ll_back).performClick(); // leaves without making the group
        shadowOf(create).receiveResult(toSelect, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(toCreate.intent, Activity.RESULT_CANCELED, null);
        mainController.restart().resume();
        assertTrue(AndroidHost.runUntil(() -> pages() == 4));
        // Still four groups; "Second" was never added.
        assertEquals(List.of(main.getString(R.string.all_members), "Team1", "Team2", "Rescue"), groupNames());

        // the delete button removes the group shown, but not a server's group
        group(0).performClick();
        main.findViewById(R.id.iv_del_group).performClick();
        assertEquals(4, groupNames().size());
        // The terminal-made "Rescue" group is deleted, along with its page.
        group(3).performClick();
        main.findViewById(R.id.iv_del_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(main.getString(R.string.all_members), "Team1", "Team2"), groupNames());
        assertEquals(3, pages());
        // Team1's page still shows Li after the pages are rebuilt.
        assertEquals(List.of("Li|88|36.5|02:05|200|撤离"), rows(1));
    }

    @Test
    public void membersAreEvacuatedAndResetOneByOneOrAllAtOnce() throws Exception {
        // Li's tile, the first on the "all members" page.
        View li = tile(page(0), 0);
        li.findViewById(R.id.bt_evacuate).performClick();
        // The label switches to reset at once, before the server has answered.
        assertEquals("重置撤离", text(li.findViewById(R.id.bt_evacuate)));
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(EVACUATE).size() == 1));
        // The member is sent by its online serial, A1 for Li, as a form field of a POST.
        assertEquals("A1", server.requestsTo(EVACUATE).get(0).form().get("onlineserial"));
        assertEquals("POST", server.requestsTo(EVACUATE).get(0).method);

        li.findViewById(R.id.bt_evacuate).performClick();
        // A second tap sends a reset and switches the label back.
        assertEquals("撤离", text(li.findViewById(R.id.bt_evacuate)));
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(RESET).size() == 1));
        assertEquals("A1", server.requestsTo(RESET).get(0).form().get("onlineserial"));

        // "evacuate all" in the title bar sends every member the evacuation signal
        main.findViewById(R.id.tv_evacuacteall).performClick();
        // One earlier request plus one for each of the two members makes three; Wang, already
        // evacuating, is sent the signal too.
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(EVACUATE).size() == 3));
        List<String> evacuated = new ArrayList<>();
        for (LocalHttpServer.Recorded r : server.requestsTo(EVACUATE).subList(1, 3)) {
            evacuated.add(r.form().get("onlineserial"));
        }
        // The order of the two requests is not fixed, so they are sorted before comparing.
        evacuated.sort(null);
        assertEquals(List.of("A1", "A2"), evacuated);
        // Evacuate all sends no reset request.
        assertEquals(1, server.requestsTo(RESET).size());
    }

    @Test
    public void aRefusedEvacuationIsToldToTheUser() throws Exception {
        // The server now answers the evacuation with success false.
        server.route(EVACUATE, (r, ex) -> LocalHttpServer.send(ex, 200, "{\"success\":false}"));
        View li = tile(page(0), 0);
        li.findViewById(R.id.bt_evacuate).performClick();
        // The label still switches before the answer; the refusal shows only as the toast below.
        assertEquals("重置撤离", text(li.findViewById(R.id.bt_evacuate)));
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(EVACUATE).size() == 1));
        String failed = main.getString(R.string.toast_operate_failed);
        assertTrue(AndroidHost.runUntil(() -> failed.equals(AndroidHost.toast())));
    }

    /** Forgets the activities started so far (Robolectric keeps them for the whole app). */
    private static void forgetStarts(Activity a) {
        // Each call pops one start, so these loops run until both queues are empty.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    // ---- what the screens show ----

    private Activity selection(Intent intent) throws Exception {
        // Builds the selection screen and waits until its grid lays out both member tiles, since
        // getChildAt only sees laid-out views.
        Activity select = Robolectric.buildActivity(GroupSelectionActivity.class, intent).setup().get();
        GridView grid = select.findViewById(R.id.gv_group_memberlist);
        assertTrue(AndroidHost.runUntil(() -> grid.getChildCount() == 2));
        return select;
    }

    /**
     * Each tile's tick image must be visible; a tile counts as ticked when that image was made
     * from selectimg_s.
     */
    private static List<Boolean> ticks(Activity select) {
        List<Boolean> ticks = new ArrayList<>();
        GridView grid = select.findViewById(R.id.gv_group_memberlist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView tick = grid.getChildAt(i).findViewById(R.id.iv_select_member);
            assertEquals(View.VISIBLE, tick.getVisibility());
            ticks.add(shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.selectimg_s);
        }
        return ticks;
    }

    /**
     * By child index, which matches the member's position while both tiles are laid out.
     */
    private static View tile(Activity select, int i) {
        return ((GridView) select.findViewById(R.id.gv_group_memberlist)).getChildAt(i);
    }

    private static View tile(GridView grid, int i) {
        return grid.getChildAt(i);
    }

    private TabWidget tabWidget() {
        return main.findViewById(R.id.tw_agp_groups);
    }

    private View group(int i) {
        return tabWidget().getChildAt(i);
    }

    /**
     * A missing TabWidget gives an empty list, so the setup's runUntil can poll before the tab
     * exists.
     */
    private List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        TabWidget tw = tabWidget();
        for (int i = 0; tw != null && i < tw.getChildCount(); i++) {
            tabs.add(text(tw.getChildAt(i)));
        }
        return tabs;
    }

    /** The group tabs without the member counts the vital-sign poll appends. */
    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (String t : tabs()) {
            // Strips a trailing space and number: "Team1 1" becomes "Team1", while a plain "Team1"
            // stays as it is.
            names.add(t.replaceAll(" \\d+$", ""));
        }
        return names;
    }

    private int pages() {
        ViewPager pager = main.findViewById(R.id.vp_agp_members);
        // Zero while the pager or its adapter is missing, so polls can run before the page is
        // built.
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private GridView page(int i) {
        ViewPager pager = main.findViewById(R.id.vp_agp_members);
        // Takes the page view held by the pager adapter; used only once pages() shows the index
        // exists.
        return (GridView) ((AGPPagerAdapter) pager.getAdapter()).getView(i);
    }

    /** The tiles of a group's page as drawn: "name|heart rate|temperature|time|pressure|evacuate", "+" to add. */
    private List<String> rows(int pageIndex) {
        List<String> rows = new ArrayList<>();
        // An index past the last page gives an empty list instead of failing while runUntil polls.
        if (pages() <= pageIndex) {
            return rows;
        }
        GridView grid = page(pageIndex);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View t = grid.getChildAt(i);
            // The add tile is the one with rl_add_member visible; it becomes "+".
            if (t.findViewById(R.id.rl_add_member).getVisibility() == View.VISIBLE) {
                rows.add("+");
                continue;
            }
            // Six fields joined by "|", so an empty heart rate gives "Li||36.5|…".
            rows.add(String.join("|", text(t.findViewById(R.id.tv_member_name)),
                    text(t.findViewById(R.id.tv_heart_rate)), text(t.findViewById(R.id.tv_temperature)),
                    text(t.findViewById(R.id.tv_remaining_time)), text(t.findViewById(R.id.bt_air_pressure)),
                    text(t.findViewById(R.id.bt_evacuate))));
        }
        return rows;
    }

    /**
     * A TextView gives its own text; otherwise the view is taken as a ViewGroup and its first
     * TextView child gives the text, or "" if there is none.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c instanceof TextView) {
                return ((TextView) c).getText().toString();
            }
        }
        return "";
    }
}

package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.facebook.Session;
import com.facebook.StandInGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private static final String APP = "YOUR_FB_APP_ID";
    /**
     * Recorder of the native callbacks the bridge makes, queried with has using the callback name
     * and its arguments.
     */
    private TestGame log;

    @Before
    public void setUp() {
        // Resetting first drops scores, permissions and status updates left by an earlier test, so
        // friends 2001 and 2002 are the whole friend list, in that order, and indexes 0 and 1
        // below refer to them.
        StandInGraph.reset();
        StandInGraph.addFriend("2001", "Ann Lee");
        StandInGraph.addFriend("2002", "Bob Ray");
        log = TestGame.capture();
    }

    private static void settle() {
        // Five idle passes give chained posted work (login, then the follow-up fetches) several
        // rounds to reach its final callback; a single pass is not relied on.
        for (int i = 0; i < 5; i++) TestGame.idle();
    }

    /**
     * Shared precondition for tests that need a logged-in session; it fails at once if the fetch
     * callback never arrived.
     */
    private GameActive startAndLogin() throws Exception {
        GameActive game = TestGame.start(null);
        EngineActive.C2JFBLogin();
        settle();
        assertTrue(log.has("nativeFBFetchSuccess"));
        return game;
    }

    @Test
    public void loginFetchesMeFriendsAndScoresThenLogout() throws Exception {
        // Seeds scores: the local user 1000 has 700 and friend 2001 has 300, while friend 2002's
        // 999 sits under another app id, so that friend must read as "0" below.
        StandInGraph.postScore(APP, "1000", "700");
        StandInGraph.postScore(APP, "2001", "300");
        StandInGraph.postScore("OTHER_APP", "2002", "999");
        TestGame.start(null);
        // Before login the friend count is 0 and a name lookup returns the empty string rather
        // than failing.
        assertFalse(FacebookActivity.C2JFacebookIsLogin());
        assertEquals(0, FacebookActivity.C2JFacebookGetInstallFriendsAmount());
        assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendName(0));
        EngineActive.C2JFBLogin();
        settle();
        assertTrue(FacebookActivity.C2JFacebookIsLogin());
        assertTrue(log.has("nativeFBFetchSuccess"));
        assertEquals("Local User", FacebookActivity.C2JFacebookGetMyName());
        // Face URLs are built from the user id as graph.facebook.com/<id>/picture; the local
        // user's id is 1000.
        assertEquals("https://graph.facebook.com/1000/picture", FacebookActivity.C2JFacebookGetMyFaceUrl());
        assertEquals("700", FacebookActivity.C2JFaebookGetMyScore());
        assertEquals(2, FacebookActivity.C2JFacebookGetInstallFriendsAmount());
        assertEquals("2001", FacebookActivity.C2JFacebookGetInstallFriendID(0));
        assertEquals("Bob Ray", FacebookActivity.C2JFacebookGetInstallFriendName(1));
        assertEquals("https://graph.facebook.com/2002/picture", FacebookActivity.C2JFacebookGetInstallFriendFaceUrl(1));
        assertEquals("300", FacebookActivity.C2JFacebookGetInstallFriendScore(0));
        assertEquals("0", FacebookActivity.C2JFacebookGetInstallFriendScore(1));
        // Indexes outside the two-friend list (2 past the end, -1 before the start) give "" rather
        // than an exception.
        assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendID(2));
        assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendName(-1));
        assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendFaceUrl(2));
        EngineActive.C2JFBLogout();
        settle();
        assertFalse(FacebookActivity.C2JFacebookIsLogin());
        // Clearing the log makes the check below prove that the second login fetched again instead
        // of finding the first login's entry.
        log.clear();
        EngineActive.C2JFBLogin();
        settle();
        assertTrue(log.has("nativeFBFetchSuccess"));
    }

    @Test
    public void reportScoreAsksPublishThenShareAndInvite() throws Exception {
        startAndLogin();
        // No score was seeded for this test, so the local score reads "0".
        assertEquals("0", FacebookActivity.C2JFaebookGetMyScore());
        // Reporting a score first has the session gain publish_actions and then posts the score;
        // both results are checked.
        FacebookActivity.C2JFacebookReportScore("500");
        settle();
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals("500", StandInGraph.getScore(APP, "1000"));
        FacebookActivity.C2JFacebookShared();
        settle();
        assertTrue(log.has("nativeFBShareSuccess"));
        assertEquals(1, StandInGraph.getStatusUpdates().size());
        // Inviting shows a dialog; after it is confirmed, the callback carries 2, which matches
        // the two seeded friends.
        FacebookActivity.C2JFacebookInviteFirends();
        settle();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(log.has("nativeFBInviteSuccess 2"));
        EngineActive.C2JFBLogout();
        settle();
        FacebookActivity.C2JFacebookReportScore("600");
        settle();
        EngineActive.C2JFBLogin();
        settle();
        FacebookActivity.C2JFacebookReportScore("800");
        settle();
        assertEquals("800", StandInGraph.getScore(APP, "1000"));
    }

    @Test
    public void facebookAppSharesByDialogAndRefusedPermissionPostsNothing() throws Exception {
        // Registering com.facebook.katana as installed makes sharing start an activity for that
        // package instead of posting a status update.
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(katana);
        GameActive game = startAndLogin();
        FacebookActivity.C2JFacebookShared();
        settle();
        assertEquals("com.facebook.katana", shadowOf(game).getNextStartedActivity().getPackage());
        assertTrue(StandInGraph.getStatusUpdates().isEmpty());
        // With permissions declined, reporting a score leaves a "Cancelled" dialog showing and
        // stores no score.
        StandInGraph.setDeclinesPermissions(true);
        FacebookActivity.C2JFacebookReportScore("500");
        settle();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancelled", shadowOf(cancelled).getTitle());
        assertTrue(cancelled.isShowing());
        assertNull(StandInGraph.getScore(APP, "1000"));
    }
}

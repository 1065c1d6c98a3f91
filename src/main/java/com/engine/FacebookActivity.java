/*
 * Bridges a game engine to the Facebook SDK: it logs in through a LoginButton that is never shown,
 * fetches the current user, the user's friends and this app's scores in one request batch, and
 * serves the results to native code through static C2J methods. Actions that static callers
 * trigger (share, invite, report score) are posted as messages to a Handler built in onCreate, so
 * their dialogs and requests run on that Handler's thread and not on the caller's. Posting a score
 * needs the publish permission, so the upload is stored as a pending action and runs either at
 * once or after the session reports its token was updated with the new permission. Outcomes return
 * through the native callbacks. Until onCreate runs, the static handler and instance are null and
 * every static entry point returns a default or does nothing.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookActivity extends GooglePayActive {
    private static final String FB_TAG = "FacebookActivity";
    /**
     * Read permissions that the login button asks for at login; publishing is requested separately
     * in FBPerformPublish.
     */
    private static final List<String> FB_READPERMISSIONS = new ArrayList<String>() {{
        add("user_friends");
        add("public_profile");
    }};
    private static final String FB_PUBLISHPERMISSION = "publish_actions";
    /**
     * Static, and replaced by each onCreate; every lifecycle and result callback of the activity
     * must be forwarded to it.
     */
    private static UiLifecycleHelper mFBuiHelper;
    /**
     * Set while a publish-permission request is outstanding, so a second call cannot open another
     * permission dialog; every session state change clears it.
     */
    private boolean mFBpermissionSessionOpening;
    /**
     * mbFBFetchAllReady becomes true once user, friends and scores have all arrived; after that
     * FetchFacebookInfo does nothing until the session closes. mbFBFetchingWaiting blocks
     * overlapping batches.
     */
    private boolean mbFBFetchAllReady;
    private boolean mbFBFetchingWaiting;
    /**
     * Stays null until a friends request succeeds for the session that is still active; the index
     * getters and amount rely on that null.
     */
    private List<GraphUser> mFBFriends;
    /**
     * Stays null until a me-request succeeds for the active session; the share fallback and the
     * "my" getters check it.
     */
    private GraphUser mFBCurrentFBUser;
    /**
     * Counts fetch failures since the last full success; onFBFetchError stops retrying itself once
     * this reaches 10, and only a successful batch resets it.
     */
    private int muFBFetchErrorTimes;
    private LoginButton mLoginButton;
    /**
     * Computed once in onCreate; decides which path FBActionShared takes.
     */
    private boolean mFBcanPresentShareDialog;
    /**
     * Used as the login button's application id in onCreate, in the scores graph path and to keep
     * only this app's score entries.
     */
    protected String mFBAppID = "";
    protected String mFBAppName = "";
    protected String mFBAppDes = "";
    protected String mFBAppLink = "";
    protected String mFBInviteMessage = "";
    /**
     * Score text that FBActionUploadScores sends; it starts as "0" and each FBReportScores call
     * overwrites it, even while an upload is still waiting for permission.
     */
    private String mFBReportScore;
    /**
     * Set by the scores callback when a graph object arrives, and cleared at each batch start, so
     * scores from an earlier batch cannot make a new batch count as complete.
     */
    private boolean mbFBFetchingFriendsScores;
    /**
     * Maps a user id to score text; the request callbacks refill it and the getters read it, and
     * the synchronized wrapper makes each single get or put atomic.
     */
    private Map<String, String> mFBListFriendsScoresMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The action waiting for the publish permission; STATUS_SCORES is the only real one, and NONE
     * means nothing waits.
     */
    private enum PendingAction {
        NONE,
        STATUS_SCORES,
    }

    private PendingAction mFBpendingAction = PendingAction.NONE;

    final Handler publishHandler = new Handler();
    final Runnable publishPendingAction = new Runnable() {
        @Override
        public void run() {
            handleFBPendingAction();
        }
    };

    /**
     * The most recently created instance, which the static getters use; null before the first
     * onCreate.
     */
    private static FacebookActivity mFBActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFBActivity = this;
        mbFBFetchAllReady = false;
        mbFBFetchingWaiting = false;
        mFBpermissionSessionOpening = false;
        mFBFriends = null;
        mFBCurrentFBUser = null;
        mFBReportScore = "0";
        mbFBFetchingFriendsScores = false;
        mFBListFriendsScoresMap.clear();

        // The message handler is created before anything else so static entry points can post to
        // it as soon as onCreate has run.
        createFBHandler();
        // Every session state change is logged, together with the exception text when there is
        // one, and then handled by onSessionStateChange.
        mFBuiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                if (exception != null) {
                    Log.d(FB_TAG, "Session state changed: " + state + exception.getMessage());
                }
                else {
                    Log.d(FB_TAG, "Session state changed: " + state);
                }
                onSessionStateChange(session, state, exception);
            }
        });

        // The helper must receive the saved state so it can restore a session and pending dialog
        // calls that were in progress.
        mFBuiHelper.onCreate(savedInstanceState);
        // The button is used only through performClick from FacebookLogin and FacebookLogout, so
        // its own click handling decides from the session state whether a login or a logout
        // follows.
        mLoginButton = new LoginButton(this);

        mLoginButton.setApplicationId(mFBAppID);
        mLoginButton.setReadPermissions(FB_READPERMISSIONS);

        // Share-dialog support is checked only here, so an app change while the activity lives
        // does not switch the share path.
        mFBcanPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
    }

    @Override
    protected void FacebookLogout() {
        mLoginButton.performClick();
    }

    @Override
    protected void FacebookLogin() {
        // Same click as logout; the button toggles by itself.
        mLoginButton.performClick();
    }

    @Override
    protected boolean IsSupportFacebook() {
        return true;
    }

    private boolean ensureOpenSession()
    {
        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened())
        {
            Session.openActiveSession(this, true, FB_READPERMISSIONS, new Session.StatusCallback()
            {
                @Override
                public void call(Session session, SessionState state, Exception exception)
                {
                    onSessionStateChange(session, state, exception);
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Message codes that the static C2J methods post and mFBhandler dispatches.
     */
    private static final int HANDLER_FB_SHARE = 1;
    private static final int HANDLER_FB_INVITE_REQUEST = 2;
    private static final int HANDLER_FB_REPORT_SCORE = 3;
    /**
     * Static so the static entry points can post to it; null until the first onCreate.
     */
    private static Handler mFBhandler = null;
    @SuppressLint("HandlerLeak")
    private void createFBHandler(){

        // A Handler made without an explicit looper binds to the looper of the thread running
        // onCreate, so dialogs and requests from any caller run on that thread.
        mFBhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_FB_SHARE:
                        FBActionShared();
                        break;
                    case HANDLER_FB_INVITE_REQUEST:
                        FBActionInviteFriends();
                        break;
                    case HANDLER_FB_REPORT_SCORE:
                        // msg.obj carries the score string from C2JFacebookReportScore; whether an
                        // upload started is ignored.
                        FBReportScores(((String)msg.obj));
                        break;
                }
            }
        };
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The helper needs onResume to pick up session changes; the fetch then starts only if a
        // session is open and no fetch is complete or running.
        mFBuiHelper.onResume();
        AppEventsLogger.activateApp(this);
        FetchFacebookInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFBuiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFBuiHelper.onDestroy();
    }

    /**
     * Starts one async batch of three requests whose callbacks each store their part, then judges
     * the whole batch in the batch callback. Success requires the user, the friends and a scores
     * response; it marks the fetch ready, resets the error count and calls nativeFBFetchSuccess.
     * Any shortfall goes to onFBFetchError, which retries. The waiting flag stops onResume and
     * session callbacks from starting overlapping batches.
     */
    private void FetchFacebookInfo(){

        Session session = Session.getActiveSession();
        boolean sessionenable = (session != null && session.isOpened());
        if(sessionenable && !mbFBFetchAllReady && !mbFBFetchingWaiting) {

            mbFBFetchingWaiting = true;
            // Clearing the scores state here means only this batch's scores response can satisfy
            // the completion check.
            mbFBFetchingFriendsScores = false;
            mFBListFriendsScoresMap.clear();

            Request meRequest = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Log.e(FB_TAG, error.toString());
                                onFBFetchError();
                            } else if (session == Session.getActiveSession()) {
                                setCurrentFBUser(user);
                            }
                        }
                    });

            Request friendsRequest = Request.newMyFriendsRequest(session,
                    new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> users, Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Log.e(FB_TAG, error.toString());
                                onFBFetchError();
                            } else if (session == Session.getActiveSession()) {
                                setFBFriends(users);
                            }
                        }
                    });

            // The graph path embeds the app id; for id 123 it is "/123/scores".
            String gpath = "/" + mFBAppID + "/scores";
            Request friendScoreRequest = new Request(session,
                    gpath,
                    null,
                    HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();
                            GraphObject graphObject = response.getGraphObject();
                            // The presence of a graph object, not the error, decides this branch;
                            // the scores flag is set even if parsing later fails partway.
                            if (graphObject != null) {
                                mbFBFetchingFriendsScores = true;
                                mFBListFriendsScoresMap.clear();
                                try {
                                           /*
                                               JSON format:
                                               {
                                               "data": [
                                                   {
                                                     "score": "1000",
                                                     "user": {
                                                        "name": ...,
                                                        "id": ...
                                                     },
                                                     "application": {
                                                        "category": ...,
                                                        "name": ...,
                                                        "id": ...
                                                     }
                                                   },
                                                   ... ]
                                               }
                                            */
                                    JSONArray arr = graphObject.getInnerJSONObject().getJSONArray("data");
                                    // Entries that lack score, user or application, or whose
                                    // application or user has no id, are skipped without ending
                                    // the loop.
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject json_obj = arr.getJSONObject(i);
                                        if (json_obj.has("score") &&
                                                json_obj.has("user") &&
                                                json_obj.has("application")) {

                                            String score = json_obj.getString("score");

                                            JSONObject appobj = json_obj.getJSONObject("application");
                                            if (appobj.has("id")) {
                                                String idApp = appobj.getString("id");
                                                JSONObject userobj = json_obj.getJSONObject("user");
                                                if (userobj.has("id")) {
                                                    String idUser = userobj.getString("id");
                                                    // Only entries for this app's own id are kept, so
                                                    // scores from other apps in the response are
                                                    // dropped.
                                                    if (idApp.equals(mFBAppID)) {
                                                        mFBListFriendsScoresMap.put(idUser, score);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    // A parse error stops the loop but keeps the entries added so
                                    // far, and the batch still counts the scores part as received.
                                    t.printStackTrace();
                                }

                            } else {
                                // With no graph object and no error, nothing is flagged, so the
                                // batch callback sees the scores part missing and reports failure.
                                if (error != null) {
                                    Log.e(FB_TAG, "Fetch Scores Failed ");
                                    onFBFetchError();
                                }
                            }
                        }
                    });

            RequestBatch requestBatch = new RequestBatch(meRequest, friendsRequest, friendScoreRequest);
            requestBatch.addCallback(new RequestBatch.Callback() {
                @Override
                public void onBatchCompleted(RequestBatch batch) {
                    // Application code for when the batch finishes
                    if (getCurrentFBUser() != null && getFBFriends() != null
                            && mbFBFetchingFriendsScores) {
                        mbFBFetchAllReady = true;
                        mbFBFetchingWaiting = false;
                        muFBFetchErrorTimes = 0;

                        Log.w(FB_TAG, "Fetch Facebook all finish");
                        nativeFBFetchSuccess();

                    } else {
                        Log.e(FB_TAG, "FetchLoginInfo Failed ");
                        onFBFetchError();
                    }
                }
            });

            requestBatch.executeAsync();
        }
    }

    /**
     * Clearing the waiting flag lets the retry start a new batch. Retries happen on failures 1 to
     * 9; the 10th stops them here, although onResume and session changes still call
     * FetchFacebookInfo.
     */
    private void onFBFetchError(){
        mbFBFetchingWaiting = false;
        muFBFetchErrorTimes ++;
        if(muFBFetchErrorTimes < 10){
            FetchFacebookInfo();
        }

    }
    /**
     * The action is read and reset before it runs, so a nested call during the action finds NONE
     * and does nothing.
     */
    private void handleFBPendingAction() {
        PendingAction previouslyPendingAction = mFBpendingAction;
        mFBpendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case STATUS_SCORES:
                FBActionUploadScores();
                break;
            case NONE:
                break;
        }
    }

    public GraphUser getCurrentFBUser() {
        return mFBCurrentFBUser;
    }

    private void setCurrentFBUser(GraphUser currentFBUser) {
        mFBCurrentFBUser = currentFBUser;
    }

    public List<GraphUser> getFBFriends() {
        return mFBFriends;
    }

    public void setFBFriends(List<GraphUser> friends) {
        mFBFriends = friends;
    }

    /**
     * Returns null when there is no list or when the index is past the end.
     */
    public GraphUser getFBFriend(int index) {
        if(mFBFriends == null) return null;

        return mFBFriends.size() > index ? mFBFriends.get(index) : null;
    }


    /**
     * Opens the request dialog with the invite message only while a session object exists; on
     * success it reports to native code how many recipients were chosen.
     */
    private void FBActionInviteFriends(){
        if(Session.getActiveSession() != null) {
            Bundle params = new Bundle();
            params.putString("message", mFBInviteMessage);

            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
                    Session.getActiveSession(),
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            if (error == null) {
                                int amount = 0;
                                // Count the request recipients.
                                for(int i = 0; i < 100; i ++){
                                    StringBuilder keyid = new StringBuilder();
                                    keyid.append("to[");
                                    keyid.append(i);
                                    keyid.append("]");
                                    String keyval = values.getString(keyid.toString());
                                    if(keyval != null){
                                        amount ++;
                                    }
                                    else{
                                        break;
                                    }
                                }

                                nativeFBInviteSuccess(amount);

                            } else {
                                // Cancellation and other errors end here without a native
                                // callback.
                                if (error instanceof FacebookOperationCanceledException) {

                                } else {

                                }
                            }
                        }
                    })
                    .build();
            requestsDialog.show();
        }
    }

    /**
     * Always stores the value, but starts a publish only if no action is pending and returns
     * whether it did. If an upload still waits for permission, the new value replaces the old one
     * and that upload will send it.
     */
    private boolean FBReportScores(String value){
        boolean reported = false;
        mFBReportScore = value;
        if(mFBpendingAction == PendingAction.NONE) {
            // Passing false means that with no usable session the action is dropped instead of
            // run.
            FBPerformPublish(PendingAction.STATUS_SCORES, false);
            reported = true;
        }
        return reported;
    }

    /**
     * Posts the stored score to the user's scores; a failure is only logged and no native callback
     * follows either way.
     */
    private void FBActionUploadScores(){
        if(Session.getActiveSession() != null){
            Bundle params = new Bundle();
            params.putString("score", mFBReportScore);

            /* make the API call */
            new Request(
                    Session.getActiveSession(),
                    "/me/scores",
                    params,
                    HttpMethod.POST,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                        /* handle the result */
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Log.e(FB_TAG, "Upload Scores Failed ");
                            }
                        }
                    }
            ).executeAsync();
        }
    }

    private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
        return new FacebookDialog.ShareDialogBuilder(this)
                .setName(mFBAppName)
                .setDescription(mFBAppDes)
                .setLink(mFBAppLink);
    }

    /**
     * With the share dialog available it presents that dialog, and its result comes back through
     * onActivityResult. Otherwise it posts a status update, but only with a fetched user and the
     * publish permission already granted; this path never asks for the permission.
     */
    private void FBActionShared(){
        //if have Facebook app, use share dialog
        if(mFBcanPresentShareDialog) {
            FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
            // The helper must track the pending call so onActivityResult can match the dialog
            // result to it.
            mFBuiHelper.trackPendingDialogCall(shareDialog.present());
        }
        else{//else post a status update if publish permission is granted
            if(mFBCurrentFBUser == null) return;
            if(FBHasPublishPermission()){
                // The text combines the user's first name with the current date string.
                String message = String.format(
                        "Updating status for %1$s at %2$s",
                        mFBCurrentFBUser.getFirstName(),
                        (new Date().toString()));
                Request request = Request
                        .newStatusUpdateRequest(
                                Session.getActiveSession(),
                                message, null, null,
                                new Request.Callback()
                                {
                                    @Override
                                    public void onCompleted(Response response)
                                    {
                                        if(response.getError() == null){
                                            // Only this status-update path reports a share success
                                            // to native code; the dialog path only logs its
                                            // result.
                                            nativeFBShareSuccess();
                                        }
                                        else{
                                            Log.e(FB_TAG, "actionShared Failed ");
                                        }
                                    }
                                });
                request.executeAsync();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the helper's state keeps session and pending-dialog data across activity
        // recreation.
        mFBuiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the helper to finish login and permission flows and to
        // deliver share-dialog results.
        mFBuiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
            {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall,
                        Exception error, Bundle data)
                {
                    Log.d(FB_TAG, String.format("Error: %s", error.toString()));
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
                {
                    Log.d(FB_TAG, "Success!");
                }
            });
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
        // A cancelled or refused permission request with an action pending shows a notice and
        // drops the action, so it will not run on a later token update.
        if (mFBpendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException))
        {
            new AlertDialog.Builder(this)
                    .setTitle("Cancelled")
                    .setMessage("Unable to perform selected action because permissions were not granted.")
                    .setPositiveButton("OK", null)
                    .show();
            mFBpendingAction = PendingAction.NONE;
        }
        else if (state == SessionState.OPENED_TOKEN_UPDATED)
        {
            handleFBPendingAction();
        }
        // Any state change ends the permission request in progress and retries the fetch, which is
        // ignored if already complete or running; a closed session needs a new fetch at next login.
        if (!state.isOpened()) mbFBFetchAllReady = false;
        mFBpermissionSessionOpening = false;
        FetchFacebookInfo();
    }

    private boolean FBHasPublishPermission()
    {
        Session session = Session.getActiveSession();
        // Checks the active session's granted permission list for the publish permission.
        return session != null && session.getPermissions().contains(FB_PUBLISHPERMISSION);
    }

    /**
     * Records the action before deciding. With the permission it runs at once; with an open
     * session lacking it, it requests the permission once and leaves the action pending for
     * onSessionStateChange; in any other case it clears the action, or runs it anyway when
     * allowNoSession is set.
     */
    private void FBPerformPublish(PendingAction action, boolean allowNoSession)
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            mFBpendingAction = action;
            if (FBHasPublishPermission()) {

                handleFBPendingAction();
                return;

            } else if (session.isOpened()) {

                // While a request is outstanding, repeat calls only replace the pending action and
                // wait for the same callback.
                if (!mFBpermissionSessionOpening) {
                    mFBpermissionSessionOpening = true;
                    session.requestNewPublishPermissions(
                            new Session.NewPermissionsRequest(this,
                                    FB_PUBLISHPERMISSION));
                }
                // Session permission request has been sent. Note that the operation
                // will continue when session callback is delivered (after the
                // permission dialog is complete).
                return;
            }
        }

        // Reached only with no session, or a session neither opened nor holding the permission:
        // nothing waits for a permission then.
        mFBpendingAction = PendingAction.NONE;
        if (allowNoSession)
        {
            mFBpendingAction = action;
            handleFBPendingAction();
        }
    }

    /**
     * False before any instance exists; otherwise true only if the active session is open.
     */
    public static boolean FBisLogin(){
        boolean sessionenable = false;
        if(mFBActivity != null){
            Session session = Session.getActiveSession();
            sessionenable = (session != null && session.isOpened());
        }

        return sessionenable;
    }

    /**
     * Size of the fetched friends list; 0 while the list is null, until the friends request succeeds.
     */
    public int FBGetInstallFriendsAmount(){
        // Returns the size of the fetched friends list.
        return mFBFriends == null ? 0 : mFBFriends.size();
    }

    /**
     * Builds the friend's picture URL from the Graph host, the friend's id and "/picture".
     */
    public String FBGetInstallFriendFaceUrl(int index){
        // Each index accessor returns "" without a list or outside 0..size-1.
        if(mFBFriends == null || index < 0 || index >= mFBFriends.size()) return "";

        return "https://graph.facebook.com/" + mFBFriends.get(index).getId() + "/picture";
    }

    public String FBGetInstallFriendID(int index){
        if(mFBFriends == null || index < 0 || index >= mFBFriends.size()) return "";

        return mFBFriends.get(index).getId();
    }

    public String FBGetInstallFriendName(int index){
        if(mFBFriends == null || index < 0 || index >= mFBFriends.size()) return "";

        return mFBFriends.get(index).getName();
    }

    /**
     * An id with no stored score yields "0".
     */
    public String FBGetInstallFriendScore(String id){
        return mFBListFriendsScoresMap.containsKey(id) ?
                mFBListFriendsScoresMap.get(id) : "0";
    }

    public String FBGetMyName(){
        return mFBCurrentFBUser == null ? "" : mFBCurrentFBUser.getName();
    }

    public String FBGetMyFaceUrl(){
        return mFBCurrentFBUser == null ? "" : "https://graph.facebook.com/" + mFBCurrentFBUser.getId() + "/picture";
    }

    /**
     * Gives "" with no fetched user, otherwise the user's own entry in the scores map, or "0" if
     * that entry is missing.
     */
    public String FBGetMyScore(){
        return mFBCurrentFBUser == null ? "" :
                mFBListFriendsScoresMap.containsKey(mFBCurrentFBUser.getId()) ?
                        mFBListFriendsScoresMap.get(mFBCurrentFBUser.getId()) : "0";
    }

    public static boolean C2JFacebookIsLogin(){
        return FBisLogin();
    }

    /**
     * Only posts a message, so the share runs later on the handler's thread; nothing happens
     * before onCreate.
     */
    public static void C2JFacebookShared(){
        if(mFBhandler != null){
            Message msg = new Message();
            msg.what = HANDLER_FB_SHARE;
            mFBhandler.sendMessage(msg);
        }
    }

    /**
     * The score travels as msg.obj to FBReportScores.
     */
    public static void C2JFacebookReportScore(String val){
        if(mFBhandler != null){
            Message msg = new Message();
            msg.what = HANDLER_FB_REPORT_SCORE;
            msg.obj = val;
            mFBhandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the posted actions, the getters read state directly on the calling thread.
     */
    public static String C2JFaebookGetMyScore(){
        return mFBActivity==null ? "" : mFBActivity.FBGetMyScore();
    }

    public static String C2JFacebookGetMyName(){

        return mFBActivity==null ? "" : mFBActivity.FBGetMyName();
    }

    public static String C2JFacebookGetMyFaceUrl(){

        return mFBActivity==null ? "" : mFBActivity.FBGetMyFaceUrl();
    }

    /**
     * Posts the invite dialog request; nothing happens before onCreate.
     */
    public static void C2JFacebookInviteFirends(){
        if(mFBhandler != null){
            Message msg = new Message();
            msg.what = HANDLER_FB_INVITE_REQUEST;
            mFBhandler.sendMessage(msg);
        }
    }

    public static int C2JFacebookGetInstallFriendsAmount(){
        return mFBActivity==null ? 0 : mFBActivity.FBGetInstallFriendsAmount();
    }

    public static String C2JFacebookGetInstallFriendID(int index){
        return mFBActivity==null ? "" : mFBActivity.FBGetInstallFriendID(index);
    }

    public static String C2JFacebookGetInstallFriendName(int index){
        return mFBActivity==null ? "" : mFBActivity.FBGetInstallFriendName(index);
    }

    public static String C2JFacebookGetInstallFriendFaceUrl(int index){
        return mFBActivity==null ? "" : mFBActivity.FBGetInstallFriendFaceUrl(index);
    }

    /**
     * Looks up the friend's id by index, then that id's score in the scores map.
     */
    public static String C2JFacebookGetInstallFriendScore(int index){
        String s = "";
        if(mFBActivity != null){
            String id = mFBActivity.FBGetInstallFriendID(index);
            s = mFBActivity.FBGetInstallFriendScore(id);
        }

        return s;
    }

    /**
     * Implemented in native code; called after a status update succeeds, with the invite recipient
     * count, and after a complete fetch batch.
     */
    public native void nativeFBShareSuccess();

    public native void nativeFBInviteSuccess(int amount);

    public native void nativeFBFetchSuccess();
}

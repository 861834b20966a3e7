/*
 * Gives the app one static gateway to its backend: each public method builds a JSON request, sends
 * it, and hands the parsed reply to a caller-supplied listener interface declared here. Most
 * requests are JSON objects carrying a millisecond timestamp plus call-specific keys, and they all
 * go through sendPostRequest. That method posts the JSON as the form field data to SERVER_URL plus
 * a path constant on an AsyncTask, then delivers the body on the main thread. Replies are parsed
 * with Gson into the data classes or read with org.json for a responseStatus flag, and the result
 * selects the success or error callback. The two image uploads work differently: each posts a
 * multipart body on its own Thread and decides success from the reply text.
 */
package com.mironor.quinielacaliente.services;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mironor.quinielacaliente.Log;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.custom.CustomMultiPartEntity;
import com.mironor.quinielacaliente.data.Advertising;
import com.mironor.quinielacaliente.data.AvailableLeagues;
import com.mironor.quinielacaliente.data.GroupMember;
import com.mironor.quinielacaliente.data.GroupRanking;
import com.mironor.quinielacaliente.data.GroupTable;
import com.mironor.quinielacaliente.data.League;
import com.mironor.quinielacaliente.data.LeagueTables;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.data.UserGroups;
import com.mironor.quinielacaliente.data.UserPools;
import com.mironor.quinielacaliente.data.UserStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static members and keeps no state between calls, so two requests never share
 * anything but the constant URL and timeout values.
 */
public class WebServices {

    /**
     * Prefix for log tags; each response handler appends its path, so a banner reply is logged
     * under WebServices/get/banners.
     */
    private final static String TAG = "WebServices";
    /**
     * Milliseconds, applied in sendPostRequest both to opening the connection and to each socket
     * read, so a stalled request fails after about five seconds of silence rather than hanging.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Read once when the class loads: the system property quinielacaliente.server overrides the
     * built-in default, and every path constant below is appended to it as a plain string, so the
     * value must not end with a slash.
     */
    private final static String SERVER_URL = System.getProperty("quinielacaliente.server", "http://backend.example/index.php");
    /**
     * Each path starts with a slash and is joined directly to SERVER_URL; the same path may serve
     * several methods, which then differ only in the keys they send.
     */
    private final static String GET_ALL_LEAGUES = "/get/all/leagues";
    private final static String GET_LEAGUE_DATA = "/get/league/data";
    private final static String GET_ALL_MATCHDAYS = "/get/all/matchdays";
    private final static String GET_LEAGUE_TABLES = "/get/postables";
    private final static String GET_MATCHDAY_USER_TABLE = "/get/matchday/userpostable";
    private final static String GET_GLOBAL_USER_TABLE = "/get/users/postable";
    private final static String GET_MATCHDAY_DATA = "/get/matchday/data";
    private final static String GET_USER_POOLS = "/get/user/pools";
    private final static String SET_USER_POOLS = "/set/user/pools";
    private final static String GET_LAST_POOL_TIMESTAMP = "/get/user/last_pool_timestamp";
    private final static String USER_LOGIN = "/user/login";
    private final static String USER_REGISTER = "/user/register";
    private final static String GET_USER_GROUPS = "/get/user/groups";
    private final static String GET_GROUP_GLOBAL_TABLE = "/group/data";
    private final static String GET_GROUP_MATCHDAY_TABLE = "/group/matchday/pos_table";
    private final static String GET_GROUP = "/get/group";
    /**
     * Six of the path constants are public and can be read outside the class; the rest are used
     * only by the methods below.
     */
    public final static String CREATE_GROUP = "/group/new";
    public final static String SEARCH_GROUP = "/group/search";
    public final static String JOIN_GROUP = "/group/join";
    public final static String UPLOAD_USER_IMAGE = "/user/upload/image";
    public final static String UPLOAD_GROUP_IMAGE = "/group/upload/image";
    public final static String RESET_PASSWORD = "/user/reset/password";
    private final static String SET_USERNAME = "/set/user/name";
    private final static String SET_EMAIL = "/set/user/email";
    private final static String SET_PASSWORD = "/set/user/password";
    private final static String GET_USER_STATS = "/user/stats";
    private final static String GET_GROUP_RANKINGS = "/get/group/rankings";
    private final static String GET_BANNERS = "/get/banners";


    /**
     * Interfaces
     */

    public interface OnHttpPostListener {
        /**
         * Gets the full reply body with its line breaks removed, or the text invalid_connection
         * when the request failed or threw; it runs on the main thread because it is called from
         * onPostExecute.
         */
        void onHttpPostResponse(String response);
    }

    public interface OnGetAllLeaguesListener {
        void onAvailableLeaguesReceived(AvailableLeagues availableLeagues);
    }

    public interface OnGetLeagueDataListener {
        void onLeagueDataReceived(League league);
    }

    public interface OnGetLeagueTablesListener {
        void onLeagueTablesReceived(LeagueTables leagueTables);
    }

    public interface OnGetGroupTableListener {
        void onGroupTableReceived(GroupTable groupTable);
    }

    public interface OnGetMatchdayDataListener {
        void onMatchdayDataReceived(Matchday matchday);
    }

    public interface OnGetUserPoolsListener {
        void onUserPoolsReceived(UserPools userPools);
    }

    /**
     * setUserPools calls onUserPoolsError both when the server answers with a false responseStatus
     * and when the reply cannot be read as JSON with that flag.
     */
    public interface OnSetUserPoolsListener {
        void onUserPoolsSaved();
        void onUserPoolsError();
    }

    /**
     * The date is the formatted result of Miscellaneous.getDate, or null when the reply could not
     * be parsed; nothing is delivered when the server reports failure.
     */
    public interface OnLastPoolListener {
        void onLastPoolReceived(String date);
    }

    /**
     * Login succeeds only when the reply carries every one of the seven string fields, passed in
     * this order; any missing field routes to onUserLoginFailed.
     */
    public interface OnUserLoginListener {
        void onUserLoginCompleted(String name, String email, String state, String username, String userID, String publicKey, String privateKey);
        void onUserLoginFailed();
    }

    public interface OnUserRegisterListener {
        void onUserRegisterCompleted(String userID, String publicKey, String privateKey);
        void onUserRegisterFailed();
    }

    public interface OnGetUserGroupsListener {
        void onUserGroupsReceived(UserGroups userGroups);
    }

    public interface OnUploadImageListener {
        void onImageUploadSuccessful();
        void onImageUploadError();
    }

    /**
     * The error message is the server's responseMessage, or null when the reply could not be
     * parsed or lacked that field.
     */
    public interface OnGroupListener {
        void onGroupStatusSuccessful();
        void onGroupStatusError(String responseMessage);
    }

    public interface OnResetPasswordListener {
        void onResetEmailSent();
        void onResetEmailError();
    }

    public interface OnFeedbackListener {
        void onFeedbackSentSuccessfully();
        void onFeedbackError();
    }


    public interface OnProfileListener {
        void onProfileUpdatedSuccessfully();
        void onProfileUpdateError();
    }

    /**
     * onUserStatsError covers three cases: a null result, a false status inside UserStats, and a
     * reply Gson cannot parse.
     */
    public interface OnStatsListener {
        void onUserStatsReceived(UserStats userStats);
        void onUserStatsError();
    }

    /**
     * The error text is either the fixed string Server Error, for a missing or non-OK status, or
     * the exception's toString when parsing failed.
     */
    public interface OnGroupRankingsListener {
        void onGroupRankingsSuccessful(ArrayList<GroupRanking> groupRankings);
        void onGroupRankingsError(String errorMessage);
    }

    public interface OnNotificationsListener {
        void onSetNotificationsSuccessful();
        void onSetNotificationsError(String errorMessage);
    }

    public interface OnGroupDetailsListener {
        void onGroupDetailsSuccessful(ArrayList<GroupMember> groupMembers);
        void onGroupDetailsError(String errorMessage);
    }

    public interface OnAdvertisingListener {
        void onAdvertisingReceived(Advertising advertising);
    }





    /**
     * Asks for the list of leagues, sending only a timestamp, and parses the whole reply into
     * AvailableLeagues.
     */
    public static void getAllLeagues(final OnGetAllLeaguesListener onGetAllLeaguesListener) {

         // The current time in milliseconds is sent with every request built in this class, so two
         // identical calls never produce the same body.
         long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            // accumulate on a new object behaves like put for a single key; a JSONException here
            // only leaves the key out, and the request still goes out.
            data.accumulate("timestamp", timestamp);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        // The anonymous listener runs later on the main thread, after the AsyncTask finishes, so
        // this method returns before any reply arrives.
        sendPostRequest(GET_ALL_LEAGUES, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_ALL_LEAGUES, response);

                Gson gson = new Gson();
                AvailableLeagues availableLeagues = null;

                try {
                    // Gson returns null for an empty body, and that null is passed on to the
                    // listener here because only the listener itself is checked.
                    availableLeagues = gson.fromJson(response, AvailableLeagues.class);

                    if (onGetAllLeaguesListener != null) {
                        onGetAllLeaguesListener.onAvailableLeaguesReceived(availableLeagues);
                    }
                } catch (JsonSyntaxException exc) {
                    // A failed request arrives as the text invalid_connection, which Gson rejects
                    // with JsonSyntaxException, so in that case the listener receives no call at
                    // all.
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests one league by its numeric ID and parses the reply into League; the leagueID key
     * carries the int as a JSON number.
     */
    public static void getLeagueData(int leagueID, final OnGetLeagueDataListener onGetLeagueDataListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("leagueID", leagueID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_LEAGUE_DATA, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_LEAGUE_DATA, response);

                Gson gson = new Gson();
                League league = null;

                try {
                    league = gson.fromJson(response, League.class);

                    if (onGetLeagueDataListener != null) {
                        onGetLeagueDataListener.onLeagueDataReceived(league);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Shares League and OnGetLeagueDataListener with getLeagueData but hits a different path and
     * sends only a timestamp; the caller cannot tell which of the two produced the League it
     * receives.
     */
    public static void getAllMatchdays(final OnGetLeagueDataListener onGetLeagueDataListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_ALL_MATCHDAYS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_ALL_MATCHDAYS, response);

                Gson gson = new Gson();
                League league = null;

                try {
                    league = gson.fromJson(response, League.class);

                    // Unlike getLeagueData, a null parse result, as from an empty body, suppresses
                    // the callback here.
                    if (onGetLeagueDataListener != null && league != null) {
                        onGetLeagueDataListener.onLeagueDataReceived(league);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends only a timestamp and parses the reply into LeagueTables; a null result is still
     * forwarded to the listener.
     */
    public static void getLeagueTables(final OnGetLeagueTablesListener onGetLeagueTablesListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_LEAGUE_TABLES, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_LEAGUE_TABLES, response);

                Gson gson = new Gson();
                LeagueTables leagueTables = null;

                try {
                    leagueTables = gson.fromJson(response, LeagueTables.class);

                    if (onGetLeagueTablesListener != null) {
                        onGetLeagueTablesListener.onLeagueTablesReceived(leagueTables);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches a matchday table for a user and delivers it as GroupTable, the same type used for
     * group tables, through OnGetGroupTableListener.
     */
    public static void getTopMatchdayTable(String userID, int matchdayID, final OnGetGroupTableListener onGetGroupTableListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            // This endpoint names the matchday key mdID, while getGroupMatchdayTable sends
            // matchdayID; each key must match what its endpoint reads.
            data.accumulate("mdID", matchdayID);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_MATCHDAY_USER_TABLE, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_MATCHDAY_USER_TABLE, response);

                Gson gson = new Gson();
                GroupTable matchdayTable = null;

                try {
                    matchdayTable = gson.fromJson(response, GroupTable.class);

                    if (onGetGroupTableListener != null && matchdayTable != null) {
                        onGetGroupTableListener.onGroupTableReceived(matchdayTable);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Same flow as getTopMatchdayTable without a matchday key, posted to the global user table
     * path; the listener fires only for a non-null table.
     */
    public static void getTopGlobalTable(String userID, final OnGetGroupTableListener onGetGroupTableListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_GLOBAL_USER_TABLE, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_GLOBAL_USER_TABLE, response);

                Gson gson = new Gson();
                GroupTable matchdayTable = null;

                try {
                    matchdayTable = gson.fromJson(response, GroupTable.class);

                    if (onGetGroupTableListener != null && matchdayTable != null) {
                        onGetGroupTableListener.onGroupTableReceived(matchdayTable);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends both the league ID and the matchday ID (as mdID) and parses the reply into Matchday; a
     * null result is forwarded.
     */
    public static void getMatchdayData(int leagueID, int matchdayID, final OnGetMatchdayDataListener onGetMatchdayDataListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("leagueID", leagueID);
            data.accumulate("mdID", matchdayID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_MATCHDAY_DATA, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_MATCHDAY_DATA, response);

                Gson gson = new Gson();
                Matchday matchday = null;

                try {
                    matchday = gson.fromJson(response, Matchday.class);

                    if (onGetMatchdayDataListener != null) {
                        onGetMatchdayDataListener.onMatchdayDataReceived(matchday);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests the saved pools of one user; the listener is skipped when parsing yields null or
     * throws.
     */
    public static void getUserPools(String userID, final OnGetUserPoolsListener onGetUserPoolsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_USER_POOLS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_USER_POOLS, response);

                Gson gson = new Gson();
                UserPools userPools = null;

                try {
                    userPools = gson.fromJson(response, UserPools.class);

                    if (onGetUserPoolsListener != null && userPools != null) {
                        onGetUserPoolsListener.onUserPoolsReceived(userPools);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Saves a user's pool by serializing the MatchdayPool object itself with Gson rather than
     * building a JSONObject by hand.
     */
    public static void setUserPools(String userID, MatchdayPool matchdayPool, final OnSetUserPoolsListener onSetUserPoolsListener) {

        long timestamp = System.currentTimeMillis();

        // These setters change the caller's object, so after this call the pool keeps the new
        // timestamp and user ID.
        matchdayPool.setTimestamp(timestamp);
        matchdayPool.setUserID(userID);

        Gson gson = new Gson();
        // The JSON has whatever field names MatchdayPool declares, so renaming a field in that
        // class changes what the server receives.
        String matchdayPoolJSON = gson.toJson(matchdayPool);

        sendPostRequest(SET_USER_POOLS, matchdayPoolJSON, new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + SET_USER_POOLS, response);

                try {
                    JSONObject responseJSON = new JSONObject(response);

                    // getBoolean accepts a JSON boolean or the strings true and false; a missing
                    // key or invalid_connection throws and lands in the catch below.
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onSetUserPoolsListener != null) {
                            onSetUserPoolsListener.onUserPoolsSaved();
                        }
                    } else {
                        if (onSetUserPoolsListener != null) {
                            onSetUserPoolsListener.onUserPoolsError();
                        }
                    }
                } catch (JSONException e) {
                    // Any unreadable reply, including a failed connection, reports as an error, so
                    // the listener always gets exactly one callback.
                    e.printStackTrace();

                    if (onSetUserPoolsListener != null) {
                        onSetUserPoolsListener.onUserPoolsError();
                    }
                }
            }
        });

    }

    /**
     * Asks when the user last saved a pool and delivers it as a formatted date string.
     */
    public static void getLastSavedPool(String userID, final OnLastPoolListener onLastPoolListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_LAST_POOL_TIMESTAMP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_LAST_POOL_TIMESTAMP, response);

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    // When responseStatus is false the method returns without calling the
                    // listener, so the caller must not wait on a callback in that case.
                    if (responseStatus) {
                        // The server sends seconds; the date helper expects milliseconds.
                        long timestamp = responseJSON.getLong("lastTimestamp") * 1000;
                        // A server value of 90 becomes 90000 milliseconds before formatting; the
                        // multiplication is done in long, so it does not overflow for realistic
                        // values.
                        String date = Miscellaneous.getDate(timestamp);

                        if (onLastPoolListener != null) {
                            onLastPoolListener.onLastPoolReceived(date);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure is reported as a null date, which the listener must handle
                    // alongside real dates.
                    if (onLastPoolListener != null) {
                        onLastPoolListener.onLastPoolReceived(null);
                    }
                }
            }
        });

    }

    /**
     * Logs a user in by the external ID sent under fbID together with the push token and session
     * number, on the same path that emailLogin uses.
     */
    public static void facebookLogin(String pushToken, int session, String facebookID, final OnUserLoginListener onUserLoginListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("pushToken", pushToken);
            data.accumulate("session", session);
            // The server tells this login apart from emailLogin only by which keys are present;
            // this body has no email or password.
            data.accumulate("fbID", facebookID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(USER_LOGIN, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                // Only a fixed message is logged here, so the reply body with its keys never
                // reaches the log.
                Log.d(TAG + USER_LOGIN, "response received");

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        // getString throws JSONException when a key is missing, which sends
                        // control to the catch and onUserLoginFailed; a JSON null value is
                        // returned as the text null.
                        String name = responseJSON.getString("name");
                        String email = responseJSON.getString("email");
                        String state = responseJSON.getString("state");
                        String username = responseJSON.getString("username");
                        String userID = responseJSON.getString("userID");
                        String publicKey = responseJSON.getString("publicKey");
                        String privateKey = responseJSON.getString("privateKey");

                        if (onUserLoginListener != null) {
                            onUserLoginListener.onUserLoginCompleted(name, email, state, username, userID, publicKey, privateKey);
                        }
                    } else {
                        if (onUserLoginListener != null) {
                            onUserLoginListener.onUserLoginFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (onUserLoginListener != null) {
                        onUserLoginListener.onUserLoginFailed();
                    }
                }
            }

        });

    }

    /**
     * Logs a user in with email and password on the same path as facebookLogin and parses the
     * reply the same way, with all seven fields required.
     */
    public static void emailLogin(String pushToken, int session, String email, String password, final OnUserLoginListener onUserLoginListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("pushToken", pushToken);
            data.accumulate("session", session);
            data.accumulate("email", email);
            data.accumulate("password", password);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(USER_LOGIN, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + USER_LOGIN, "response received");

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        String name = responseJSON.getString("name");
                        String email = responseJSON.getString("email");
                        String state = responseJSON.getString("state");
                        String username = responseJSON.getString("username");
                        String userID = responseJSON.getString("userID");
                        String publicKey = responseJSON.getString("publicKey");
                        String privateKey = responseJSON.getString("privateKey");

                        if (onUserLoginListener != null) {
                            onUserLoginListener.onUserLoginCompleted(name, email, state, username, userID, publicKey, privateKey);
                        }
                    } else {
                        if (onUserLoginListener != null) {
                            onUserLoginListener.onUserLoginFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (onUserLoginListener != null) {
                        onUserLoginListener.onUserLoginFailed();
                    }
                }
            }

        });

    }

    /**
     * Registers a user linked to the fbID value, sending profile details, push token and session;
     * a successful reply must carry userID, publicKey and privateKey.
     */
    public static void facebookRegister(String name, String email, String birthdate, String state, String gender, String pushToken, int session, String facebookID, final OnUserRegisterListener onUserRegisterListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("name", name);
            data.accumulate("email", email);
            data.accumulate("birthdate", birthdate);
            data.accumulate("state", state);
            // The username key gets the same value as name, and profile is always 1 for this call.
            data.accumulate("username", name);
            data.accumulate("profile", 1);
            data.accumulate("gender", gender);
            data.accumulate("pushToken", pushToken);
            data.accumulate("session", session);
            data.accumulate("fbID", facebookID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(USER_REGISTER, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + USER_REGISTER, "response received");

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        String userID = responseJSON.getString("userID");
                        String publicKey = responseJSON.getString("publicKey");
                        String privateKey = responseJSON.getString("privateKey");

                        if (onUserRegisterListener != null) {
                            onUserRegisterListener.onUserRegisterCompleted(userID, publicKey, privateKey);
                        }
                    } else {
                        if (onUserRegisterListener != null) {
                            onUserRegisterListener.onUserRegisterFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (onUserRegisterListener != null) {
                        onUserRegisterListener.onUserRegisterFailed();
                    }
                }
            }

        });

    }

    /**
     * Registers with a password instead of fbID; the body otherwise matches facebookRegister,
     * including username copied from name and profile set to 1.
     */
    public static void emailRegister(String name, String email, String birthdate, String state, String gender, String pushToken, int session, String password, final OnUserRegisterListener onUserRegisterListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("name", name);
            data.accumulate("email", email);
            data.accumulate("birthdate", birthdate);
            data.accumulate("state", state);
            data.accumulate("username", name);
            data.accumulate("profile", 1);
            data.accumulate("gender", gender);
            data.accumulate("pushToken", pushToken);
            data.accumulate("session", session);
            data.accumulate("password", password);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(USER_REGISTER, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + USER_REGISTER, "response received");

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        String userID = responseJSON.getString("userID");
                        String publicKey = responseJSON.getString("publicKey");
                        String privateKey = responseJSON.getString("privateKey");

                        if (onUserRegisterListener != null) {
                            onUserRegisterListener.onUserRegisterCompleted(userID, publicKey, privateKey);
                        }
                    } else {
                        if (onUserRegisterListener != null) {
                            onUserRegisterListener.onUserRegisterFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (onUserRegisterListener != null) {
                        onUserRegisterListener.onUserRegisterFailed();
                    }
                }
            }

        });

    }

    /**
     * Lists the groups of a user as UserGroups; the listener fires only when parsing succeeds with
     * a non-null result.
     */
    public static void getUserGroups(String userID, final OnGetUserGroupsListener onGetUserGroupsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_USER_GROUPS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_USER_GROUPS, response);

                Gson gson = new Gson();
                UserGroups userGroups = null;

                try {
                    userGroups = gson.fromJson(response, UserGroups.class);

                    if (onGetUserGroupsListener != null && userGroups != null) {
                        onGetUserGroupsListener.onUserGroupsReceived(userGroups);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches one group's overall table for a user, sending both IDs as strings, and reuses
     * GroupTable with its null-checked callback.
     */
    public static void getGroupGlobalTable(String userID, String groupID, final OnGetGroupTableListener onGetGroupTableListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("groupID", groupID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_GROUP_GLOBAL_TABLE, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_GROUP_GLOBAL_TABLE, response);

                Gson gson = new Gson();
                GroupTable groupTable = null;

                try {
                    groupTable = gson.fromJson(response, GroupTable.class);

                    if (onGetGroupTableListener != null && groupTable != null) {
                        onGetGroupTableListener.onGroupTableReceived(groupTable);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches ranking entries for a user's groups; unlike most calls it expects responseStatus to
     * be the string OK and reads the list from a nested array.
     */
    public static void getGroupRankings(String userID, final OnGroupRankingsListener onGroupRankingsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_GROUP_RANKINGS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_GROUP_RANKINGS, response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // getString turns a JSON boolean into the text true, so a reply with a boolean
                    // status fails this OK comparison and goes to the error branch.
                    if (jsonResponse.has("responseStatus") && jsonResponse.getString("responseStatus").equals("OK")) {
                        Gson gson = new Gson();
                        String groupRankingsStr = jsonResponse.getJSONArray("groupRankings").toString();

                        // The anonymous TypeToken subclass keeps the generic type ArrayList of
                        // GroupRanking, so Gson builds GroupRanking elements instead of generic
                        // maps.
                        ArrayList<GroupRanking> groupRankings = gson.fromJson(groupRankingsStr, new TypeToken<ArrayList<GroupRanking>>(){}.getType());

                        if (groupRankings != null && onGroupRankingsListener != null) {
                            onGroupRankingsListener.onGroupRankingsSuccessful(groupRankings);
                        }
                    }
                    else {
                        onGroupRankingsListener.onGroupRankingsError("Server Error");
                    }
                } catch (JSONException | JsonSyntaxException exc) {
                    exc.printStackTrace();
                    // JSONException covers a missing groupRankings array or a non-JSON reply such
                    // as invalid_connection; JsonSyntaxException covers array entries that do not
                    // fit GroupRanking.
                    onGroupRankingsListener.onGroupRankingsError(exc.toString());
                }
            }
        });

    }

    /**
     * Looks up one group by ID and returns only its member list, read from the members array
     * inside the group object.
     */
    public static void getGroupDetails(String groupID, final OnGroupDetailsListener onGroupDetailsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("groupID", groupID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_GROUP, response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    if (jsonResponse.has("responseStatus") && jsonResponse.getString("responseStatus").equals("OK")) {
                        Gson gson = new Gson();
                        // Both levels must exist: a reply without group, or a group without
                        // members, throws JSONException and reaches the error callback.
                        String membersStr = jsonResponse.getJSONObject("group").getJSONArray("members").toString();

                        ArrayList<GroupMember> groupMembers = gson.fromJson(membersStr, new TypeToken<ArrayList<GroupMember>>(){}.getType());

                        onGroupDetailsListener.onGroupDetailsSuccessful(groupMembers);
                    }
                    else {
                        onGroupDetailsListener.onGroupDetailsError("Server Error");
                    }
                } catch (JSONException | JsonSyntaxException exc) {
                    exc.printStackTrace();
                    onGroupDetailsListener.onGroupDetailsError(exc.toString());
                }
            }
        });

    }

    /**
     * Fetches a group's table for one matchday, sending userID, groupID and matchdayID, and parses
     * it into GroupTable.
     */
    public static void getGroupMatchdayTable(String userID, String groupID, int matchdayID, final OnGetGroupTableListener onGetGroupTableListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("groupID", groupID);
            // This endpoint reads matchdayID, not the mdID key used by getTopMatchdayTable and
            // getMatchdayData.
            data.accumulate("matchdayID", matchdayID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_GROUP_MATCHDAY_TABLE, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_GROUP_MATCHDAY_TABLE, response);

                Gson gson = new Gson();
                GroupTable groupTable = null;

                try {
                    groupTable = gson.fromJson(response, GroupTable.class);

                    if (onGetGroupTableListener != null && groupTable != null) {
                        onGetGroupTableListener.onGroupTableReceived(groupTable);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Uploads an image file for the user as a multipart form, outside sendPostRequest, and reports
     * success or error through the listener.
     */
    public static void uploadUserImage(final File imageFile, final OnUploadImageListener onUploadImageListener) {

        // A plain Thread is used here instead of an AsyncTask, so both listener callbacks run on
        // this background thread, not the main thread, and any UI work in them must be posted
        // back.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // This client is created without the HttpParams built in sendPostRequest, so
                // CONNECTION_TIMEOUT and the custom user agent are not applied to uploads.
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(SERVER_URL + UPLOAD_USER_IMAGE);

                try {
                    // The progress callback is given an empty body, so upload progress is received
                    // but not reported anywhere.
                    CustomMultiPartEntity multiPartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });

                    // The file part is named userfile and always labelled image/jpeg with its own
                    // file name, whatever format the file really has.
                    multiPartEntity.addPart("userfile", new FileBody(imageFile, imageFile.getName(), "image/jpeg", "utf-8"));
                    multiPartEntity.getContentLength();
                    // Two fixed text parts go with the file; their values are constant and do not
                    // depend on the user.
                    multiPartEntity.addPart("email", new StringBody("email@email.com"));
                    multiPartEntity.addPart("submit", new StringBody("upload"));

                    httpPost.setEntity(multiPartEntity);

                    // Making server call
                    HttpResponse response = httpClient.execute(httpPost, httpContext);
                    // EntityUtils reads the whole reply body into a string, using the charset the
                    // response declares.
                    String responseStr = EntityUtils.toString(response.getEntity());

                    // Success is decided by a plain substring search, so any reply containing
                    // successfully counts as success, and an empty reply counts as an error.
                    if (responseStr.contains("successfully")) {
                        if (onUploadImageListener != null) {
                            onUploadImageListener.onImageUploadSuccessful();
                        }
                    }
                    else {
                        if (onUploadImageListener != null) {
                            onUploadImageListener.onImageUploadError();
                        }
                    }

                    Log.d("SERVER", "Response: " + response.toString());
                } catch (Exception e) {
                    // Any exception, from a missing file to a network failure, is printed and
                    // reported through onImageUploadError.
                    System.out.println(e);

                    if (onUploadImageListener != null) {
                        onUploadImageListener.onImageUploadError();
                    }
                }

            }

        });

        // The thread starts at once and the method returns immediately; nothing keeps a reference
        // to it, so the upload cannot be cancelled from here.
        thread.start();

    }

    /**
     * Builds the same multipart body as uploadUserImage, with the userfile part and two fixed text
     * parts, but posts it to the group image path.
     */
    public static void uploadGroupImage(final File imageFile, final OnUploadImageListener onUploadImageListener) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpClient httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                // The only request difference from uploadUserImage is this path; the parts and the
                // success test are the same.
                HttpPost httpPost = new HttpPost(SERVER_URL + UPLOAD_GROUP_IMAGE);

                try {
                    CustomMultiPartEntity multiPartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });

                    multiPartEntity.addPart("userfile", new FileBody(imageFile, imageFile.getName(), "image/jpeg", "utf-8"));
                    multiPartEntity.getContentLength();
                    multiPartEntity.addPart("email", new StringBody("email@email.com"));
                    multiPartEntity.addPart("submit", new StringBody("upload"));

                    httpPost.setEntity(multiPartEntity);

                    // Making server call
                    HttpResponse response = httpClient.execute(httpPost, httpContext);
                    String responseStr = EntityUtils.toString(response.getEntity());

                    // As with the user upload, the word successfully in the reply marks success
                    // and callbacks run on this worker thread.
                    if (responseStr.contains("successfully")) {
                        if (onUploadImageListener != null) {
                            onUploadImageListener.onImageUploadSuccessful();
                        }
                    }
                    else {
                        if (onUploadImageListener != null) {
                            onUploadImageListener.onImageUploadError();
                        }
                    }

                    Log.d("SERVER", "Response: " + response.toString());
                } catch (Exception e) {
                    System.out.println(e);
                }

            }

        });

        thread.start();

    }

    /**
     * Creates a group with a name and password for the given user and reports the outcome through
     * OnGroupListener.
     */
    public static void createGroupWithPassword(String userID, String groupName, String password, final OnGroupListener onGroupListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("name", groupName);
            data.accumulate("password", password);

        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(CREATE_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + CREATE_GROUP, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onGroupListener != null) {
                            onGroupListener.onGroupStatusSuccessful();
                        }
                    } else {
                        if (onGroupListener != null) {
                            // The message is read only when a listener exists; if the key is
                            // missing, getString throws and the catch reports a null message
                            // instead.
                            String responseMessage = responseJSON.getString("responseMessage");
                            onGroupListener.onGroupStatusError(responseMessage);
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    // So a reply of false status with no responseMessage ends here with
                    // onGroupStatusError(null), just like a non-JSON reply.
                    if (onGroupListener != null) {
                        onGroupListener.onGroupStatusError(null);
                    }
                }
            }
        });

    }

    /**
     * Posts to the same create path as createGroupWithPassword but without a password key, with
     * the same reply handling.
     */
    public static void createGroup(String userID, String groupName, final OnGroupListener onGroupListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("name", groupName);

        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(CREATE_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + CREATE_GROUP, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onGroupListener != null) {
                            onGroupListener.onGroupStatusSuccessful();
                        }
                    } else {
                        if (onGroupListener != null) {
                            String responseMessage = responseJSON.getString("responseMessage");
                            onGroupListener.onGroupStatusError(responseMessage);
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onGroupListener != null) {
                        onGroupListener.onGroupStatusError(null);
                    }
                }
            }
        });

    }

    /**
     * Searches groups by name and parses the results into UserGroups, the same type and listener
     * as getUserGroups; there is no callback on parse failure or null.
     */
    public static void searchGroup(String groupName, final OnGetUserGroupsListener onGetUserGroupsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("name", groupName);

        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(SEARCH_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + SEARCH_GROUP, response);

                Gson gson = new Gson();
                UserGroups userGroups = null;

                try {
                    userGroups = gson.fromJson(response, UserGroups.class);

                    if (onGetUserGroupsListener != null && userGroups != null) {
                        onGetUserGroupsListener.onUserGroupsReceived(userGroups);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks to add the user to a group by ID; a false status delivers the server's responseMessage,
     * and a parse failure delivers null.
     */
    public static void joinGroup(String userID, String groupID, final OnGroupListener onGroupListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("groupID", groupID);

        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(JOIN_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + JOIN_GROUP, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onGroupListener != null) {
                            onGroupListener.onGroupStatusSuccessful();
                        }
                    } else {
                        if (onGroupListener != null) {
                            String responseMessage = responseJSON.getString("responseMessage");
                            onGroupListener.onGroupStatusError(responseMessage);
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onGroupListener != null) {
                        onGroupListener.onGroupStatusError(null);
                    }
                }
            }
        });

    }

    /**
     * Uses the same join path as joinGroup with an added password key; the endpoint decides by the
     * keys present.
     */
    public static void joinGroupWithPassword(String userID, String groupID, String password, final OnGroupListener onGroupListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
            data.accumulate("groupID", groupID);
            data.accumulate("password", password);

        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(JOIN_GROUP, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + JOIN_GROUP, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onGroupListener != null) {
                            onGroupListener.onGroupStatusSuccessful();
                        }
                    } else {
                        if (onGroupListener != null) {
                            String responseMessage = responseJSON.getString("responseMessage");
                            onGroupListener.onGroupStatusError(responseMessage);
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onGroupListener != null) {
                        onGroupListener.onGroupStatusError(null);
                    }
                }
            }
        });

    }

    /**
     * Requests a password reset for an email address; a false status, a missing flag or a failed
     * connection each map to onResetEmailError.
     */
    public static void resetPassword(String email, final OnResetPasswordListener onResetPasswordListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();

        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("email", email);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(RESET_PASSWORD, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + RESET_PASSWORD, response);

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onResetPasswordListener != null) {
                            onResetPasswordListener.onResetEmailSent();
                        }
                    } else {
                        if (onResetPasswordListener != null) {
                            onResetPasswordListener.onResetEmailError();
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onResetPasswordListener != null) {
                        onResetPasswordListener.onResetEmailError();
                    }
                }
            }
        });

    }

    /**
     * Unlike most calls, the caller builds the whole data string, so no timestamp is added here
     * and the keys depend entirely on the caller.
     */
    public static void updateName(String data, final OnProfileListener onProfileListener) {

        // The string is sent unchanged as the form field data; it is not checked to be JSON before
        // sending.
        sendPostRequest(SET_USERNAME, data, new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {

                Log.d(TAG + SET_USERNAME, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdatedSuccessfully();
                        }
                    } else {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdateError();
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onProfileListener != null) {
                        onProfileListener.onProfileUpdateError();
                    }
                }

            }

        });

    }

    /**
     * Same pattern as updateName on the email path: the prebuilt data string is posted as is, and
     * the reply's responseStatus flag selects the callback.
     */
    public static void updateEmail(String data, final OnProfileListener onProfileListener) {

        sendPostRequest(SET_EMAIL, data, new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {

                Log.d(TAG + SET_EMAIL, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdatedSuccessfully();
                        }
                    } else {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdateError();
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onProfileListener != null) {
                        onProfileListener.onProfileUpdateError();
                    }
                }

            }

        });

    }

    /**
     * Same pattern on the password path; the caller's string is URL-encoded inside sendPostRequest
     * but not otherwise changed.
     */
    public static void updatePassword(String data, final OnProfileListener onProfileListener) {

        sendPostRequest(SET_PASSWORD, data, new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {

                Log.d(TAG + SET_PASSWORD, response);

                try {

                    JSONObject responseJSON = new JSONObject(response);
                    boolean responseStatus = responseJSON.getBoolean("responseStatus");

                    if (responseStatus) {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdatedSuccessfully();
                        }
                    } else {
                        if (onProfileListener != null) {
                            onProfileListener.onProfileUpdateError();
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();

                    if (onProfileListener != null) {
                        onProfileListener.onProfileUpdateError();
                    }
                }

            }

        });

    }

    /**
     * Requests a user's statistics; the reply is parsed whole into UserStats, which also carries
     * the status flag read below.
     */
    public static void getUserStats(String userID, final OnStatsListener onStatsListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
            data.accumulate("userID", userID);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_USER_STATS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {

                Log.d(TAG + GET_USER_STATS, response);

                Gson gson = new Gson();
                UserStats userStats = null;

                try {
                    userStats = gson.fromJson(response, UserStats.class);

                    // The null check comes first so an empty body, for which Gson returns null,
                    // reports an error instead of throwing on isResponseStatus.
                    if (userStats != null && userStats.isResponseStatus()) {
                        if (onStatsListener != null) {
                            onStatsListener.onUserStatsReceived(userStats);
                        }
                    } else {
                        if (onStatsListener != null) {
                            onStatsListener.onUserStatsError();
                        }
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();

                    if (onStatsListener != null) {
                        onStatsListener.onUserStatsError();
                    }
                }
            }

        });

    }

    /**
     * Requests the banner data with only a timestamp and delivers it as Advertising when parsing
     * gives a non-null result.
     */
    public static void getAdvertising(final OnAdvertisingListener onAdvertisingListener) {

        long timestamp = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            data.accumulate("timestamp", timestamp);
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        sendPostRequest(GET_BANNERS, data.toString(), new OnHttpPostListener() {
            @Override
            public void onHttpPostResponse(String response) {
                Log.d(TAG + GET_BANNERS, response);

                Gson gson = new Gson();
                Advertising advertising = null;

                try {
                    advertising = gson.fromJson(response, Advertising.class);

                    if (advertising != null && onAdvertisingListener != null) {
                        onAdvertisingListener.onAdvertisingReceived(advertising);
                    }
                } catch (JsonSyntaxException exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends a POST in the background and delivers the reply body, or invalid_connection, to the
     * listener on the main thread; it must be called from the main thread for onPostExecute to
     * land there.
     */
    private static void sendPostRequest(String apiMethodURL, String data, final OnHttpPostListener onHttpPostListener) {

        // The task is a local class so it can read the final listener parameter; each call makes a
        // new task, since an AsyncTask can be executed only once.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                // The order matches the execute arguments at the end of sendPostRequest: path
                // first, then data; this local data shadows the method parameter of the same name.
                String URL = params[0];
                String data = params[1];

                HttpParams httpParameters = new BasicHttpParams();
                // Both limits use the same value, so a request can take up to five seconds to
                // connect and then five more seconds between each received packet.
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // A fixed user agent string is set on each client created here.
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android RFB 1.0");

                HttpPost httpPost = new HttpPost(SERVER_URL + URL);
                // The header is set by hand in addition to the form entity, declaring UTF-8 for
                // the encoded body.
                httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");

                // The whole payload travels as one form field named data; for example the body
                // {"timestamp":1} is sent as data=%7B%22timestamp%22%3A1%7D.
                NameValuePair nameValuePair = new BasicNameValuePair("data", data);
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(nameValuePair);

                try
                {

                    // The UTF-8 charset is named explicitly so non-ASCII names and emails are
                    // percent-encoded as UTF-8 bytes.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8);
                    httpPost.setEntity(urlEncodedFormEntity);

                    Log.d(TAG, URL + " executing...");

                    try
                    {

                        // The body is read regardless of HTTP status, so an error page from the
                        // server reaches the listener as a normal reply.
                        InputStream inputStream = httpclient.execute(httpPost).getEntity().getContent();
                        // No charset is passed, so the platform default charset decodes the bytes.
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk;

                        // readLine drops the line breaks, so a reply of three lines comes back as
                        // one line; this is harmless for JSON but changes multi-line text.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(bufferedStrChunk);
                        }

                        return stringBuilder.toString();

                    }
                    catch (ClientProtocolException cpe)
                    {
                        System.out.println("First Exception cause of HttpResponse :" + cpe);
                        cpe.printStackTrace();
                    }
                    catch (IOException ioe)
                    {
                        System.out.println("Second Exception cause of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }

                }
                catch (UnsupportedEncodingException uee)
                {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" +uee);
                    uee.printStackTrace();
                }

                // Every caught exception falls through to this null, which onPostExecute turns
                // into invalid_connection.
                return null;
            }

            /**
             * Runs on the main thread after doInBackground returns; a null listener makes the
             * request fire without any reply handling.
             */
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (onHttpPostListener != null) {

                    // Replacing null with a fixed text means handlers never see null; parsers fail
                    // on it and fall into their catch blocks.
                    if (result == null) {
                        result = "invalid_connection";
                    }

                    onHttpPostListener.onHttpPostResponse(result);

                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();

        // From API 11 the default execute runs tasks one after another, so the thread-pool
        // executor is used there to let several requests run at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendPostReqAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiMethodURL, data);
        }
        else {
            sendPostReqAsyncTask.execute(apiMethodURL, data);
        }

    }

}

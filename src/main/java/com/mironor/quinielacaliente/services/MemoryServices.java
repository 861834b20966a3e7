package com.mironor.quinielacaliente.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used to store application data
 * via shared preferences.
 *
 */

public class MemoryServices {

    /**
     * store user login
     * @pre: should be a valid user ID
     * @param context to use it at services
     * @param userID to save
     */
    public static void setUserID(Context context, String userID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("USER_ID", userID);
        editor.apply();
    }

    /**
     * get user login
     * @param context to use it at services
     * @return user login
     */
    public static String getUserID(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("USER_ID",null);
    }

    /**
     * store user name
     * @pre: should be a valid user name
     * @param context to use it at services
     * @param name to save
     */
    public static void setUserName(Context context, String name) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("NAME", name);
        editor.apply();
    }

    /**
     * set first time in groups value
     * @param context to use it at services
     * @param isFirstTime boolean value
     */
    public static void setFirstTimeInGroups(Context context, boolean isFirstTime) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("FIRST_TIME_GROUPS", isFirstTime);
        editor.apply();
    }

    /**
     * check if it's the first time in groups
     * @param context to use it at services
     * @return status of first time in groups
     */
    public static boolean isFirstTimeInGroups(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        boolean status = mySharedPreferences.getBoolean("FIRST_TIME_GROUPS",true);
        return status;
    }

    /**
     * set first time in app value
     * @param context to use it at services
     * @param isFirstTime boolean value
     */
    public static void setFirstTimeInApp(Context context, boolean isFirstTime) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("FIRST_TIME_APP", isFirstTime);
        editor.apply();
    }

    /**
     * check if it's the first time running the app
     * @param context to use it at services
     * @return status of first time running
     */
    public static boolean isFirstTimeInApp(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        boolean status = mySharedPreferences.getBoolean("FIRST_TIME_APP",true);
        return status;
    }

    /**
     * get user name
     * @param context to use it at services
     * @return the user name
     */
    public static String getUserName(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("NAME",null);
    }

    /**
     * store user email
     * @pre: is should be a valid email
     * @param context to use it at services
     * @param email to save
     */
    public static void setUserEmail(Context context, String email) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("EMAIL", email);
        editor.apply();
    }

    /**
     * get the email of the user
     * @param context to use it at services
     * @return the user email
     */
    public static String getUserEmail(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("EMAIL",null);
    }


    /**
     * store user state
     * @pre: is should be a valid State
     * @param context to use it at services
     * @param state to save
     */
    public static void setUserState(Context context, String state) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("STATE", state);
        editor.apply();
    }

    /**
     * get the State of the user
     * @param context to use it at services
     * @return the user State
     */
    public static String getUserState(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("STATE",null);
    }

    /**
     * store user password
     * @pre: it should be a valid password
     * @param context to use it at services
     * @param password to save
     */
    public static void setUserPassword(Context context, String password) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("PASSWORD", password);
        editor.apply();
    }

    /**
     * get the password of the user
     * @param context to use it at services
     * @return the user password
     */
    public static String getUserPassword(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("PASSWORD",null);
    }

    /**
     * store user pools
     * @pre: it should be valid pools
     * @param context to use it at services
     * @param pools to save
     */
    public static void setUserPools(Context context, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("POOLS", pools);
        editor.apply();
    }

    /**
     * get the user pools of the user
     * @param context to use it at services
     * @return the user pools
     */
    public static String getUserPools(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        //default to empty pools
        return mySharedPreferences.getString("POOLS","{\"pools\":[]}");
    }

    /**
     * store user groups
     * @pre: it should be valid groups
     * @param context to use it at services
     * @param groups to save
     */
    public static void setUserGroups(Context context, String groups) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("GROUPS", groups);
        editor.apply();
    }

    /**
     * get the user groups of the user
     * @param context to use it at services
     * @return the user groups
     */
    public static String getUserGroups(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        //default to empty groups
        return mySharedPreferences.getString("GROUPS","{\"groups\":[]}");
    }

    /**
     * store user stats
     * @pre: it should be valid stats
     * @param context to use it at services
     * @param stats to save
     */
    public static void setUserStats(Context context, String stats) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("STATS", stats);
        editor.apply();
    }

    /**
     * get the user stats of the user
     * @param context to use it at services
     * @return the user stats
     */
    public static String getUserStats(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        //default to empty stats
        return mySharedPreferences.getString("STATS","{\"score\":\"0\",\"position\":\"0\",\"matchdays\":[]}");
    }

    /**
     * set user picture
     * @pre: it should be valid picture id
     * @param context to use it at services
     * @param pictureID to save
     */
    public static void setPictureID(Context context, String pictureID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("PICTURE_ID", pictureID);
        editor.apply();
    }

    /**
     * get the user picture id of the user
     * @param context to use it at services
     * @return the user picture id
     */
    public static String getPictureID(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        String pictureID = mySharedPreferences.getString("PICTURE_ID","");
        return pictureID;
    }

    /**
     * set all leagues data
     * @param context to use it at services
     * @param leagues to save
     */
    public static void setAllLeagues(Context context, String leagues) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("LEAGUES", leagues);
        editor.apply();
    }

    public static String getAllLeagues(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("LEAGUES",null);
    }

    /**
     * set a league data
     * @param context to use it at services
     * @param leagueID to identify the league to save
     * @param leagueData as string
     */
    public static void setLeagueData(Context context, int leagueID, String leagueData) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("LEAGUE_DATA_"+String.valueOf(leagueID), leagueData);
        editor.apply();
    }

    public static String getLeagueData(Context context, int id) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("LEAGUE_DATA_"+String.valueOf(id),"{\"currentMatchday\":0,\"inProgressMatchday\":\"0\",\"matchdays\":[]}");
    }

    public static void setAllMatchdaysData(Context context, String matchdaysList) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("MATCHDAYS_DATA", matchdaysList);
        editor.apply();
    }

    public static String getAllMatchdaysData(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("MATCHDAYS_DATA","{\"currentMatchday\":0,\"inProgressMatchday\":\"0\",\"matchdays\":[]}");
    }

    public static void setLeagueTables(Context context, String tables) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("LEAGUE_TABLES", tables);
        editor.apply();
    }

    public static String getLeagueTables(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LEAGUE",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("LEAGUE_TABLES","{\"posTables\":[]}");
    }

    /**
     * store user push token
     * @pre: it should be valid Push token
     * @param context to use it at services
     * @param info to save
     */
    public static void setPushToken(Context context, String info) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("PUSH_TOKEN", info);
        editor.apply();
    }

    /**
     * get the push token of the user
     * @param context to use it at services
     * @return the user push token
     */
    public static String getPushToken(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("PUSH_TOKEN",null);
    }

    /**
     * store user public key
     * @pre: it should be valid public key
     * @param context to use it at services
     * @param key to save
     */
    public static void setPublicKey(Context context, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("PUBLIC_KEY", key);
        editor.apply();
    }

    /**
     * get the user public key
     * @param context to use it at services
     * @return the user public key
     */
    public static String getPublicKey(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("PUBLIC_KEY",null);
    }

    /**
     * store user private key
     * @pre: it should be user private key
     * @param context to use it at services
     * @param key to save
     */
    public static void setPrivateKey(Context context, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("PRIVATE_KEY", key);
        editor.apply();
    }

    /**
     * get the user private key
     * @param context to use it at services
     * @return the user private key
     */
    public static String getPrivateKey(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("PRIVATE_KEY",null);
    }

    /**
     * set matchday pools
     * @param context to use it at services
     * @param matchDayID to identify the matchday pool and save result
     * @param pools as JSON String
     */
    public static void setMatchdayPools(Context context, int matchDayID, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("MATCHDAY_POOL_"+String.valueOf(matchDayID), pools);
        editor.apply();
    }

    public static String getMatchdayPools(Context context, int matchDayID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("MATCHDAY_POOL_"+String.valueOf(matchDayID),"{\"pools\":[]}");
    }

    public static void setMatchdayGroupTable(Context context, String groupID, int matchDayID, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("MATCHDAY_GROUP_TABLE_"+groupID + "_" + String.valueOf(matchDayID), pools);
        editor.apply();
    }

    public static String getMatchdayGroupTable(Context context, String groupID, int matchDayID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("MATCHDAY_GROUP_TABLE_"+groupID + "_" + String.valueOf(matchDayID),"{\"posTable\":[]}");
    }

    public static void setGlobalGroupTable(Context context, String groupID, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("GLOBAL_GROUP_TABLE_"+groupID, pools);
        editor.apply();
    }

    public static String getGlobalGroupTable(Context context, String groupID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("GLOBAL_GROUP_TABLE_"+groupID,"{\"posTable\":[]}");
    }

    public static void setMatchdayTopTable(Context context, int matchDayID, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("MATCHDAY_TOP_TABLE_"+String.valueOf(matchDayID), pools);
        editor.apply();
    }

    public static String getMatchdayTopTable(Context context, int matchDayID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("MATCHDAY_TOP_TABLE_"+String.valueOf(matchDayID),"{\"posTable\":[]}");
    }

    public static void setGlobalTopTable(Context context, String pools) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("GLOBAL_TOP_TABLE", pools);
        editor.apply();
    }

    public static String getGlobalTopTable(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("GLOBAL_TOP_TABLE","{\"posTable\":[]}");
    }

    /**
     * store advertising JSON String
     * @param context to use it at services
     * @param advertising to save
     */
    public static void setAdvertising(Context context, String advertising) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("ADVERTISING",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("BANNERS", advertising);
        editor.apply();
    }

    /**
     * get advertising data string as JSON
     * @param context to use it at services
     * @return advertising as JSON string
     */
    public static String getAdvertising(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("ADVERTISING",Context.MODE_PRIVATE);
        //default to sample banners
        return mySharedPreferences.getString("BANNERS","{\"banners\":[{\"id\":\"1\",\"imageUrl\":\"http://www.nationalskyads.com/images/Aerial_Advertising_banner.jpg\",\"link\":\"ads.example\",\"active\":\"1\"},{\"id\":\"2\",\"imageUrl\":\"http://www.flysigns.com/airplane_banner_advertising/airplane_banner_advertising_images/airplane_banner_advertising_chicago.jpg\",\"link\":\"ads.example\",\"active\":\"1\"}],\"responseStatus\":true,\"responseMessage\":\"API pre.1.0\",\"requestUri\":\"get/banners\",\"requestTimestamp\":213432413241,\"requestParams\":{\"timestamp\":213432413241},\"debug\":true}");
    }

    /**
     * store user last saved
     * @pre: it should be valid last saved value
     * @param context to use it at services
     * @param saved to save
     */
    public static void setUserLastSaved(Context context, String saved, int matchdayID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("LAST_SAVED_"+String.valueOf(matchdayID), saved);
        editor.apply();
    }

    /**
     * get the user last saved
     * @param context to use it at services
     * @return the user last saved Pick
     */
    public static String getUserLastSaved(Context context, int matchdayID) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        return mySharedPreferences.getString("LAST_SAVED_"+String.valueOf(matchdayID),null);
    }

    /**
     * clear all user data stored
     * @param context to use services
     */
    public static void clearMemory(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}

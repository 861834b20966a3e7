package com.mironor.quinielacaliente.profile;

import android.content.Context;

import com.mironor.quinielacaliente.Log;
import com.mironor.quinielacaliente.services.MemoryServices;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to help on user profile information needs
 * like creating a single hash code to pass to server for server side
 * validation.
 *
 */

public class ProfileHelper {

    public static final String TAG="profile_helper";

    /**
     *
     * @param context to use in memory services
     * @param email to send to server
     * @return server data to be send in POST
     */
    public String getUserEmailData(Context context, String email) {

        long timestamp = System.currentTimeMillis();
        String userID = MemoryServices.getUserID(context);
        String pubKey = MemoryServices.getPublicKey(context);
        String privKey = MemoryServices.getPrivateKey(context);

        JSONObject json = new JSONObject();
        try {
            json.accumulate("timestamp",timestamp);
            json.accumulate("userID",userID);
            json.accumulate("publicKey",pubKey);

            //get user data
            json.accumulate("email",email);

            //calculate hash
            String hash = createEmailHash(timestamp, userID, email, privKey);

            json.accumulate("hash",hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     *
     * @param context to use in memory services
     * @param name to send to server
     * @return server data to be send in POST
     */
    public String getUserNameData(Context context, String name) {

        long timestamp = System.currentTimeMillis();
        String userID = MemoryServices.getUserID(context);
        String pubKey = MemoryServices.getPublicKey(context);
        String privKey = MemoryServices.getPrivateKey(context);

        JSONObject json = new JSONObject();
        try {
            json.accumulate("timestamp",timestamp);
            json.accumulate("userID",userID);
            json.accumulate("publicKey",pubKey);

            //get user data
            json.accumulate("name",name);

            //calculate hash
            String hash = createNameHash(timestamp, userID, name, privKey);

            json.accumulate("hash",hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     *
     * @param context to use in memory services
     * @param password to send to server
     * @return server data to be send in POST
     */
    public String getUserPasswordData(Context context, String password) {

        long timestamp = System.currentTimeMillis();
        String userID = MemoryServices.getUserID(context);
        String pubKey = MemoryServices.getPublicKey(context);
        String privKey = MemoryServices.getPrivateKey(context);

        JSONObject json = new JSONObject();
        try {
            json.accumulate("timestamp",timestamp);
            json.accumulate("userID",userID);
            json.accumulate("publicKey",pubKey);

            //get user data
            json.accumulate("password",password);

            //calculate hash
            String hash = createPasswordHash(timestamp, userID, password, privKey);

            json.accumulate("hash",hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     *
     * @param timestamp of message
     * @param userID of user
     * @param email new user email
     * @param privKey of user
     * @return a user email modify hash code
     */
    private String createEmailHash(long timestamp, String userID, String email, String privKey){
        StringBuilder sb = new StringBuilder();

        sb.append(email);
        String enctime = encrypt(String.valueOf(timestamp),privKey);
        sb.append(enctime);
        sb.append(userID);
        Log.d(TAG,"string hash:"+sb.toString());

        String enc = encrypt(sb.toString(),privKey);
        Log.d(TAG,"encrypted hash:"+enc);

        return enc;
    }

    /**
     *
     * @param timestamp of message
     * @param userID of user
     * @param name new user
     * @param privKey of user
     * @return a user modify hash code
     */
    private String createNameHash(long timestamp, String userID, String name, String privKey){
        StringBuilder sb = new StringBuilder();

        sb.append(name);
        String enctime = encrypt(String.valueOf(timestamp),privKey);
        sb.append(enctime);
        sb.append(userID);
        Log.d(TAG,"string hash:"+sb.toString());

        String enc = encrypt(sb.toString(),privKey);
        Log.d(TAG,"encrypted hash:"+enc);

        return enc;
    }

    /**
     *
     * @param timestamp of message
     * @param userID of user
     * @param password new user password
     * @param privKey of user
     * @return a user password modify hash code
     */
    private String createPasswordHash(long timestamp, String userID, String password, String privKey){
        StringBuilder sb = new StringBuilder();

        sb.append(password);
        String enctime = encrypt(String.valueOf(timestamp),privKey);
        sb.append(enctime);
        sb.append(userID);

        String enc = encrypt(sb.toString(),privKey);
        Log.d(TAG,"encrypted hash:"+enc);

        return enc;
    }

    /**
     *
     * @pre
     *  1: there should be a valid private key
     *
     * @param strstring to sign
     * @param strkey to sign the string with
     * @return HMAC-SHA1 of the string as 40 hex digits, or empty on failure
     */
    private String encrypt(String strstring, String strkey)
    {
        String enc = "";

        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret = new SecretKeySpec(strkey.getBytes(), "HmacSHA1");

            mac.init(secret);
            byte[] digest = mac.doFinal(strstring.getBytes());

            enc = String.format("%040x", new BigInteger(1, digest));

            if (enc.length()%2!=0)
            {
                enc = "0"+enc;
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }

        return enc;
    }

}

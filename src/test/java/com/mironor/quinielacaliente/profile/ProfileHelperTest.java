/*
 * Checks that each profile update payload from ProfileHelper carries the stored user id and public
 * key and a hash signed with the stored private key. The test rebuilds the two-level HMAC from the
 * returned timestamp and compares it.
 */
package com.mironor.quinielacaliente.profile;

import android.content.Context;

import com.mironor.quinielacaliente.services.MemoryServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {

    /** Rule: each update carries timestamp, userID, publicKey and the value, signed as H(value + H(timestamp) + userID) with the private key. */
    @Test
    public void updateDataIsSignedWithTheUsersKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the stored id and keys that ProfileHelper reads when it builds each payload.
        MemoryServices.setUserID(context, "u42");
        MemoryServices.setPublicKey(context, "public");
        MemoryServices.setPrivateKey(context, "private");
        ProfileHelper helper = new ProfileHelper();
        check(new JSONObject(helper.getUserNameData(context, "Ana#Lopez#Ruiz")), "name", "Ana#Lopez#Ruiz");
        check(new JSONObject(helper.getUserEmailData(context, "ana@example.com")), "email", "ana@example.com");
        check(new JSONObject(helper.getUserPasswordData(context, "nueva")), "password", "nueva");
    }

    private static void check(JSONObject data, String field, String value) throws Exception {
        assertEquals("u42", data.getString("userID"));
        assertEquals("public", data.getString("publicKey"));
        assertEquals(value, data.getString(field));
        // Inner hash over the timestamp's decimal text. The outer hash then covers the field
        // value, that hex digest and the user id, joined in that order.
        String time = hmac(String.valueOf(data.getLong("timestamp")));
        assertEquals(hmac(value + time + "u42"), data.getString("hash"));
    }

    /** HMAC-SHA1 with the private key, as 40 lower-case hex digits, leading zeros kept. */
    private static String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("private".getBytes("UTF-8"), "HmacSHA1"));
        // The positive sign flag keeps high-bit digests from going negative, and %040x pads the
        // 20-byte SHA-1 to 40 digits; a digest starting with byte 0x0a gives "0a..." rather than
        // dropping the zero.
        return String.format("%040x", new BigInteger(1, mac.doFinal(message.getBytes("UTF-8"))));
    }
}

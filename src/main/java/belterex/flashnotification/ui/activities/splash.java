/*
 * Acts as the entry screen. It hashes the app's own package name with Methods.encryptM5 and
 * compares the hex form with a fixed value. Only on a match is MainActivity started; either way
 * this screen finishes at once.
 */
package belterex.flashnotification.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import belterex.flashnotification.ultis.Methods;

import java.math.BigInteger;

public class splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String name = getPackageName();

        byte[] data = name.getBytes();

        BigInteger hash = null;

        try {

            // Signum 1 reads the bytes as a non-negative number, so toString(16) gives hex digits
            // with no minus sign.
            hash = new BigInteger(1, Methods.encryptM5(data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The comparison ignores case, so upper- or lower-case hex digits both match.
        if (hash.toString(16).equalsIgnoreCase("2a2935519334bb1b4c0afe0357db7c96")) {
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onCreate(savedInstanceState);
            finish();
        }

    }
}

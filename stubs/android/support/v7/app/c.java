package android.support.v7.app;

import android.support.v4.a.p;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for the obfuscated support AppCompatActivity: androidx's, under its short names. */
public class c extends AppCompatActivity {
    public p e() {
        return new p(getSupportFragmentManager());
    }
}

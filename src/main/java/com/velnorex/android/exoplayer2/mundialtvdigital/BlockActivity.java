/*
 * Only shows the activity_block layout; it reads no input, holds no state and navigates nowhere.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BlockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
    }
}

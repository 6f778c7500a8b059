package com.evlalor.londontubelive.controllers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Placeholder until its screen lands. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

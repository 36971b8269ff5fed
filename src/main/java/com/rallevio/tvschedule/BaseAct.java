/*
 * Base activity that forwards each resume, pause and destroy event to the matching ADHelper call
 * before the superclass handler runs, so every subclass inherits these calls.
 */
package com.rallevio.tvschedule;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevio.tvschedule.helper.ADHelper;

public class BaseAct extends AppCompatActivity {
    @Override
    protected void onResume() {
        ADHelper.adfitResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ADHelper.adfitPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ADHelper.adfitDestroy(this);
        super.onDestroy();
    }
}

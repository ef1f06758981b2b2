/*
 * Counts the live game-hall screens in the static activeCount, which every subclass shares. Each
 * new screen schedules an open event that carries its "pagefrom" extra. When the last screen is
 * destroyed, a close event is sent, a new session id is stored in HallApp and the tracer debug
 * service is stopped.
 */
package com.taldavia.ext.app;

import android.content.Intent;
import android.os.Bundle;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.tracer.HallTvTracer;
import com.taldavia.ext.tracer.TracerDebugService;

import java.util.UUID;

import unnamed.NetworkUtils;

public abstract class GameHallActivity extends GameHallBaseActivity {

    protected static int activeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // getStringExtra returns null when the launching intent had no "pagefrom" extra,
                // for example when the screen was not started through
                // GameHallBaseActivity.startActivity.
                HallTvTracer.getInstance().trackOpen(getIntent().getStringExtra("pagefrom"),
                        GameHallActivity.this);
            }
        };

        NetworkUtils.postDelayed(this, r, 1000L);
        super.onCreate(savedInstanceState);
        activeCount++;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeCount--;

        // Example: A opens (1), B opens (2), B closes (1), A closes (0). Only A's close resets the
        // session.
        if (activeCount == 0) {
            HallTvTracer.getInstance().trackClose("pagefrom", this);
            // 重置session
            HallApp.sessionId = UUID.randomUUID().toString().replace("-", "");
            stopService(new Intent(this, TracerDebugService.class));
        }
    }
}

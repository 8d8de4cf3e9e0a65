package com.prisalix.shootmerge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import anywheresoftware.b4a.BA;

/**
 * The launcher. Runs every module's process globals once, shows the gradient background and
 * opens game. It finishes once the player has closed game (_close_main_module), so the app
 * leaves as a whole.
 */
public class main extends Activity {
    public static BA processBA;
    private static boolean processGlobalsRun = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "com.prisalix.shootmerge", "com.prisalix.shootmerge.main");
        }
        initializeProcessGlobals();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View background = new View(this);
        try {
            background.setBackground(ShootMergeUtils.createGradientBackground(processBA, Math.max(dm.widthPixels, dm.heightPixels) / 2f).getObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setContentView(background);
        startActivity(new Intent(this, game.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ShootMergeUtils._close_main_module) {
            finish();
        }
    }

    /**
     * Runs once per process, from whichever module starts first.
     */
    public static void initializeProcessGlobals() {
        if (processGlobalsRun) {
            return;
        }
        processGlobalsRun = true;
        try {
            ShootMergeUtils._process_globals();
            game._process_globals();
            starter._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

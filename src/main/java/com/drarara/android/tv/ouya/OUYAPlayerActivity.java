/*
 * Adapts the TV player to the OUYA controller. onSetup runs the base setup, then shows a
 * controller-button icon beside each on-screen action and initializes the OUYA controller API.
 * handleKeyCode maps controller keys onto the base class's play/pause, next, previous and volume
 * helpers, using the backend it receives.
 */
package com.drarara.android.tv.ouya;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.android.tv.TVPlayerActivity;

import tv.ouya.console.api.OuyaController;

/**
 * Activity enabled on the Ouya device in order to show UI elements for the Ouya.
 */
public class OUYAPlayerActivity extends TVPlayerActivity {

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setIconAndShow(R.id.bt_play_pause_img, R.id.bt_play_pause_text, R.drawable.ic_ouya_o);
        setIconAndShow(R.id.bt_prev_img, R.id.bt_prev_text, R.drawable.ic_ouya_u);
        setIconAndShow(R.id.bt_next_img, R.id.bt_next_text, R.drawable.ic_ouya_y);
        setIconAndShow(R.id.bt_exit_img, R.id.bt_exit_text, R.drawable.ic_ouya_a);
        setIconAndShow(R.id.bt_volume_img, R.id.bt_volume_text, R.drawable.ic_ouya_dpad_up_down);
        OuyaController.init(this);
    }

    @Override
    protected final boolean handleKeyCode(int keyCode, ArtworkBackend backend) {
        // Starts true, so each matched key reports itself consumed; only the default branch clears
        // it, telling the caller the key was not handled here.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                togglePlayPause(backend);
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                playNextSong(backend);
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                playPreviousSong(backend);
                break;

            // Up raises and down lowers the volume, chosen by the true or false passed to
            // changeVolume.
            case KeyEvent.KEYCODE_DPAD_UP:
                changeVolume(backend, true);
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                changeVolume(backend, false);
                break;

            default:
                res = false;
        }
        return res;
    }
}

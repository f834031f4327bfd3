/*
 * Startup activity that shows TVWelcomeFragment first and, when startup finishes, starts the
 * activity class returned by fragmentHelper and closes itself. While the welcome fragment is the
 * top back-stack entry, D-pad and media keys page through it; otherwise keys get the default
 * handling.
 */
package com.drarara.android.tv;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.tv.fragments.TVWelcomeFragment;

/**
 * Startup screen for TV; subclasses supply the activity started by onStartupFinished.
 */
public abstract class TVStartupActivity extends AbsStartupActivity {

    /**
     * On authentication it calls startAuthentication with false.
     */
    @Override
    protected final void onAuthenticated() {
        startAuthentication(false);
    }
    
    @Override
    protected final Fragment createInitialFragment() {
        return TVWelcomeFragment.newInstance();
    }
    
    @Override
    protected final String getInitialFragmentTag() {
        return TVWelcomeFragment.TAG;
    }
    
    /**
     * finish removes this screen, so back from the started activity does not return here.
     */
    @Override
    protected final void onStartupFinished() {
        startActivity(new Intent(this, fragmentHelper()));
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyCodeHandled = false;
        
        final FragmentManager fm = getSupportFragmentManager();
        final int count = fm.getBackStackEntryCount();

        // Handled only when the back stack is non-empty and its top entry is named
        // TVWelcomeFragment.TAG; the fragment is then looked up by the same tag and cast.
        if (count > 0 && TVWelcomeFragment.TAG.equals(fm.getBackStackEntryAt(count - 1).getName())) {
            final TVWelcomeFragment result = (TVWelcomeFragment) getSupportFragmentManager().findFragmentByTag(TVWelcomeFragment.TAG);
            keyCodeHandled = handleKeyCode(keyCode, result) || super.onKeyDown(keyCode, event);
        } else {
            keyCodeHandled = super.onKeyDown(keyCode, event);
        }
        
        return keyCodeHandled;
    }

    /**
     * Center falls through to the next-page case with right and fast forward; left and rewind go
     * back a page, and unmatched keys return false so super.onKeyDown handles them.
     */
    protected boolean handleKeyCode(int keyCode, final TVWelcomeFragment result) {
        boolean handled = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                result.showPreviousPage();
                
                break;
            
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // fall through
                
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                result.showNextPage();
                
                break;
            
            default:
                handled = false;
        }
        
        return handled;
    }

    protected abstract Class fragmentHelper();
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

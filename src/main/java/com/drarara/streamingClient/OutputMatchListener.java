/*
 * On the first String result that contains the expected text, calls the controller's
 * onRendererFailure; the matched flag makes later matches do nothing.
 */
package com.drarara.streamingClient;

import com.drarara.ResultCallback;

/**
 * Once the renderer console outputs the provided String, call onRendererFailure.
 */
final class OutputMatchListener extends ResultCallback
{
    boolean matched = false;
    final String expectedText;
    final ExternalSocketRendererController controller;
    
    OutputMatchListener(ExternalSocketRendererController externalSocketRendererController, String moduleHasBeenLoadedPart)
    {
        this.controller = externalSocketRendererController;
        this.expectedText = moduleHasBeenLoadedPart;
    }
    
    @Override
    public final void handleResult(Object input)
    {
        // A non-String input throws ClassCastException; a null one is skipped.
        String p = (String) input;
        if (!matched && p != null && p.contains(expectedText)) {
            matched = true;
            controller.onRendererFailure();
        }
    }
}

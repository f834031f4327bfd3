/*
 * Destroys the owner's renderingProcess if one is set; the field is read when run is called, not
 * when the task is built.
 */
package com.drarara.streamingClient;

final class ProcessDestroyer implements Runnable
{
    final ExternalSocketRendererController owner;

    ProcessDestroyer(ExternalSocketRendererController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if (owner.renderingProcess != null) {
            owner.renderingProcess.destroy();
        }
    }
}

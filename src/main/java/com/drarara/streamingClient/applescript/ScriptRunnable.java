/*
 * Wraps the given lines in a tell block for appName, evaluates it on the renderer's shared engine,
 * and passes the result to the callback if there is one. A ScriptException is logged together with
 * the script text, and the callback is not called.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;

import java.util.logging.Logger;

import javax.script.ScriptException;

final class ScriptRunnable implements Runnable {
    final AppleScriptRenderer renderer;
    final String appName;
    final String[] lines;
    final ResultCallback<Object> callback;

    ScriptRunnable(AppleScriptRenderer r, String n, String[] l, ResultCallback<Object> c) {
        renderer = r;
        appName = n;
        lines = l;
        callback = c;
    }

    @Override
    public final void run() {
        String zascript = null;
        try {
            StringBuilder cmd = new StringBuilder("tell application ");
            cmd.append("\"").append(appName).append("\"");
            // Several lines become a multi-line tell block; one line becomes a single statement,
            // for example: tell application "iTunes" to stop.
            if (lines.length > 1) {
                cmd.append("\n");
                for (String line : lines) {
                    cmd.append(line).append("\n");
                }
                cmd.append("end tell");
            } else {
                cmd.append(" to ").append(lines[0]);
            }
            zascript = cmd.toString();
            Object result = AppleScriptRenderer.scriptEngine.eval(zascript);
            AppleScriptRenderer.logger.info("executed " + appName + " command: " + zascript + "\r\nresult=" + result + ". cb = " + callback);
            if (callback != null)
                callback.callFinished(result);
        } catch (ScriptException e) {
            Logger logger = AppleScriptRenderer.logger;
            LogFormatter.logSevere(logger, e, "Error executing applescript: " + zascript);
        }
    }
}

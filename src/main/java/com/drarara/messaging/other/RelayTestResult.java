/*
 * Records a test outcome that starts as successful and turns failed once any missing byte count is
 * added.
 */
package com.drarara.messaging.other;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;

public class RelayTestResult {
    @Expose
    public boolean success = true;

    @Expose
    public Collection<Integer> missingBytes;

    public void addMissingBytes(int num) {
        // The list is created on first use, and each added entry sets success to false.
        if (missingBytes == null) {
            missingBytes = new ArrayList<>();
        }
        missingBytes.add(num);
        success = false;
    }
}

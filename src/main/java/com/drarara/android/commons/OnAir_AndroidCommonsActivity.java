/*
 * Plain activity that only prints a line to standard output on create and on resume; the resume
 * line is printed before super.onResume runs.
 */
package com.drarara.android.commons;

import android.app.Activity;
import android.os.Bundle;

public class OnAir_AndroidCommonsActivity extends Activity {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    System.out.println("create! HOOORAY!! RECOGNITION!!!!");
  }

  @Override
  protected void onResume() {
    System.out.println("resume!  HOOORAY!! RECOGNITION!!!!");
    super.onResume();
  }

}

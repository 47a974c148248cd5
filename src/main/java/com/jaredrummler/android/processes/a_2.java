/*
 * Lists running processes by scanning /proc. Each directory whose name parses as an integer is
 * taken as a pid and wrapped in an AndroidAppProcess. The static flag a switches on debug logging
 * under the tag "AndroidProcesses".
 */
package com.jaredrummler.android.processes;

import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class a_2 {

  private static boolean a = false;

  /**
   * String.format runs only when args are given, so a message containing % is logged as it is when
   * no args are passed.
   */
  public static void a(String message, Object... args) {
    if (a) { Log.d("AndroidProcesses", args.length == 0 ? message : String.format(message, args)); }
  }


  public static List<AndroidAppProcess> a() {
    List<AndroidAppProcess> processes = new ArrayList<>();
    File[] files = new File("/proc").listFiles();
    for (File file : files) {
      if (!file.isDirectory()) {
        continue;
      }
      int pid;
      try {
        pid = Integer.parseInt(file.getName());
      }
      catch (NumberFormatException e) {
        // Directories with non-numeric names are not processes and are skipped.
        continue;
      }
      try {
        AndroidAppProcess process = new AndroidAppProcess(pid);
        processes.add(process);
      }
      catch (AndroidAppProcess.a_2 e) {
        // Skip this process.
      }
      catch (IOException e) {
        // An IOException leaves this pid out of the result and is never rethrown; it is logged
        // only when a is true.
        if (a) {
          Log.d("AndroidProcesses", String.format("Error reading from /proc/%d.", pid), e);
        }
      }
    }
    return processes;
  }
}

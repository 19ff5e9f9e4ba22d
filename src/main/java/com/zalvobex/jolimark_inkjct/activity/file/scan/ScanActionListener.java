/*
 * Callbacks CameraResultActivity implements: onAction with a type code and strings, and onConfirm.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

public interface ScanActionListener {
  void onAction(int type, String... datas);

  public void onConfirm();
}

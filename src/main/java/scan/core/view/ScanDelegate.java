package scan.core.view;

/**
 * What a scanner view reports to its screen: the decoded text, or that the camera could not open.
 */
public interface ScanDelegate {
    void onScanSuccess(String result);

    void onCameraOpenError();
}

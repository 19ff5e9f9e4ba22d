/*
 * A Robolectric test that writes an 8x8 JPEG to the app's files directory, opens
 * ImagePreviewActivity on it, and clicks through share, the image option in the dialog and e-mail
 * in the popup. It then reads the chooser intent the activity started and checks that the wrapped
 * mail intent has the message/rfc822 type and a content URI in its stream list.
 */
package app.popup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity.shareImage shows the share popup; "e-mail" hands the image to a mail app through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class StartShareTest {

    @Test
    public void imageSharedByMail() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real JPEG to disk, so the file path passed to the screen points to an
            // image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("file_path", image.getPath())).setup().get();
        preview.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_img).performClick();
        // The popup is found through the application's shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.lin_share_email).performClick();

        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The stream extra is read as a list, so the mail intent must carry it as an ArrayList of
        // URIs.
        Uri stream = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", stream.getScheme());
    }
}

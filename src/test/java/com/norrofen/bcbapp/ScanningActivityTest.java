/*
 * Drives the scan tab of the main tabs with synthetic camera preview frames that carry QR codes.
 * It checks that an unknown code only raises a toast, and that a table code starts the ordering
 * screen whose banner names the restaurant, table and seats. The helpers read the camera from the
 * scan fragment's field, size each frame from that camera's preview size, and hand it to the
 * shadow camera's preview callback as if the hardware had delivered it.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Test;

public class ScanningActivityTest extends AppTestBase {

    @Test
    public void aScannedTableOpensItsMenuAndAnUnknownCodeShowsTheMessage() throws Exception {
        MainTabActivity host = start(MainTabActivity.class, intent(MainTabActivity.class));
        ((FragmentTabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = camera(host.getSupportFragmentManager().findFragmentByTag("扫一扫"));

        // The unknown code goes first. Waiting for its toast before the valid code is sent keeps
        // the failure outcome apart from the activity start that the valid code causes.
        shadowOf(camera).invokePreviewCallback(frame(camera, "BCB-9-99"));
        waitFor(() -> "无法识别的二维码".equals(toast()));
        shadowOf(camera).invokePreviewCallback(frame(camera, "BCB-1-03"));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent menu = started(host);
        assertEquals(OrderFoodActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("scanning", false));

        // The returned intent is started for real so the banner values that the screen resolves
        // from the scanned code can be checked.
        View shown = start(OrderFoodActivity.class, menu).getWindow().getDecorView();
        assertEquals("蜀香阁", text(shown, R.id.tv_bannar_name));
        assertEquals("3号", text(shown, R.id.tv_banner_table_value));
        assertEquals("4座", text(shown, R.id.tv_banner_pos_value));
    }

    /** The camera the tab opened; ShadowCamera records no opened instance, so it is read from the tab. */
    private static Camera camera(Object tab) throws Exception {
        // The field is declared on ScanningActivity, so the tab passed in must be that class or a
        // subclass, or field.get throws IllegalArgumentException.
        Field field = ScanningActivity.class.getDeclaredField("_camera");
        field.setAccessible(true);
        return (Camera) field.get(tab);
    }

    /** A preview frame (NV21, luminance first) showing the code as a QR code. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The writer scales the code to the whole preview size, so the matrix has exactly width by
        // height cells to copy into the frame.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800 bytes. The chroma part is left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells become luminance 0 and light cells become 255, which is stored as
                // byte -1. The row-major index y*width+x matches the luminance layout.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}

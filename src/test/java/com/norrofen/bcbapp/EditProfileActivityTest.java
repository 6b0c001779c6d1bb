/*
 * Drives the profile editor against the test server. The first test edits the name, phone and
 * password fields by row position. It expects a mismatched confirmation to be refused locally and
 * a matching one to be saved, then passes the result back to the user centre. The second test
 * picks and crops a portrait through intents answered by hand, then checks the uploaded file name
 * and the URL the app keeps. The third calls the form adapter's getView with recycled rows to
 * check that each row sets its own input type and text.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norrofen.bcbapp.system.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A tall screen keeps all form rows laid out as list children.
 */
@Config(qualifiers = "h1200dp")
public class EditProfileActivityTest extends AppTestBase {

    @Test
    public void savesNameAndPhoneAndAMatchingPasswordAndRefusesAMismatch() throws Exception {
        login(CUSTOMER);
        MainTabActivity tabs = start(MainTabActivity.class, intent(MainTabActivity.class));
        ListView centre = UserCenterActivityTest.openUserCentre(tabs);
        centre.findViewById(R.id.btn_userinfo_edit).performClick();
        Intent edit = shadowOf(tabs).getNextStartedActivityForResult().intent;
        EditProfileActivity profile = start(EditProfileActivity.class, edit);
        ListView form = (ListView) profile.findViewById(R.id.lv_ep_list);
        assertEquals("张三", field(form, 0).getText().toString());
        assertEquals(CUSTOMER, field(form, 1).getText().toString());

        field(form, 0).setText("张小三");
        field(form, 1).setText("13700000002");
        // Row 3 is the new password and row 4 its confirmation; 654321 against 654320 must fail.
        field(form, 3).setText("654321");
        field(form, 4).setText("654320");
        profile.rightButton.performClick();
        assertEquals("密码输入不一致", toast());
        // The server still holding the old password shows the mismatch never reached it.
        assertEquals(PASSWORD, server.findUser(CUSTOMER).optString("password"));

        field(form, 4).setText("654321");
        profile.rightButton.performClick();
        waitFor(profile::isFinishing);
        assertEquals("保存成功!", toast());
        JSONObject user = server.findUser(CUSTOMER);
        assertEquals("张小三|13700000002|654321", user.optString("userName") + "|" + user.optString("phone") + "|" + user.optString("password"));
        // The tab screen started the edit for a result, so the user centre shows the new values
        // only after this result and a looper idle.
        shadowOf(tabs).receiveResult(edit, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The account line keeps the login id, while the phone line shows the new number.
        assertTrue(texts(centre), texts(centre).contains("|张小三|编辑资料|基本资料|账号：|13800000001|顾客账号|电话：|13700000002|"));
    }

    @Test
    public void aCroppedPortraitIsUploadedAndItsUrlKept() throws Exception {
        login(CUSTOMER);
        EditProfileActivity profile = start(EditProfileActivity.class, intent(EditProfileActivity.class));
        profile.findViewById(R.id.tiv_ep_header).performClick();
        // Item 0 of the source dialog leads to the gallery pick; the test then answers each step
        // by hand, first with a content Uri, then with a 60x60 bitmap in the data extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));

        profile.rightButton.performClick();
        waitFor(profile::isFinishing);
        String picture = server.findUser(CUSTOMER).optString("picture");
        // The server names the stored file portrait_ plus an id plus .jpg, and the app keeps its
        // full URL under /images/.
        assertTrue(picture, picture.startsWith("portrait_") && picture.endsWith(".jpg"));
        assertEquals(server.baseUrl() + "/images/" + picture, AppUtil.getInstance().userCenter.getUserImage());
    }

    @Test
    public void aFormRowRecycledFromOrForAPasswordRowTakesItsOwnKindAndText() throws Exception {
        login(CUSTOMER);
        EditProfileActivity profile = start(EditProfileActivity.class, intent(EditProfileActivity.class));
        ListView form = (ListView) profile.findViewById(R.id.lv_ep_list);
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) form.getAdapter()).getWrappedAdapter();
        View password = rows.getView(3, null, form);
        // A password row recycled for the phone row must come back as plain text showing the phone
        // number.
        EditText phone = (EditText) rows.getView(1, password, form).findViewById(R.id.et_epi_value);
        assertEquals(CUSTOMER, phone.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, phone.getInputType());

        EditText confirm = (EditText) rows.getView(4, rows.getView(0, null, form), form).findViewById(R.id.et_epi_value);
        assertEquals("", confirm.getText().toString());
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD is 0x01 | 0x80 = 129; the name row
        // recycled for the confirmation must switch to it and drop the name text.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, confirm.getInputType());
    }

    private static EditText field(ListView form, int row) {
        return (EditText) UserCenterActivityTest.row(form, row).findViewById(R.id.et_epi_value);
    }
}

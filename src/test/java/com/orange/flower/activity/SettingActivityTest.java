/*
 * Tests the settings list opened from the Mine tab, where row 1 opens feedback, row 2 checks for
 * updates, row 3 opens about-us and row 4 shows the invite code dialog. Users are signed up
 * through the app, then server.store (its feedback list and invitedBy) and the screens are
 * checked. The update test also inspects the downloaded apk. It then moves the storage directory
 * and the installed version name to reach the download-error and up-to-date branches.
 */
package com.orange.flower.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {
    /** The Mine tab's 设置 link. */
    static SettingActivity_ settings() {
        MainActivity_ main = openMainTab("mine");
        click(main, R.id.headerRightText);
        return next(main);
    }

    static AlertDialog inviteDialog(SettingActivity_ setting, String code) {
        // The code is typed into the dialog and save is pressed; the dialog is returned so callers
        // can check whether it closed.
        clickRow(setting, R.id.settingListView, 4);
        AlertDialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.invicationEdit)).setText(code);
        dialog.findViewById(R.id.invicationSaveBtn).performClick();
        return dialog;
    }

    @Test
    public void settingRowsSendFeedbackOpenAboutUsAndSaveInviteCode() {
        signUp("13800000020", "pass123");
        // The first user's invite code is used by the second user, so saving it must set
        // u.invitedBy to that code.
        String code = server.store.byPhone("13800000020").inviteCode;
        signUp("13800000021", "pass123");
        Store.User u = server.store.byPhone("13800000021");
        SettingActivity_ setting = settings();

        clickRow(setting, R.id.settingListView, 1);
        FeedbackActivity_ feedback = next(setting);
        type(feedback, R.id.feedbackEdit, "分期月数希望多一些");
        click(feedback, R.id.feedbackSubmitBtn);
        awaitToast("提交成功");
        assertTrue(feedback.isFinishing());
        // Each feedback entry is stored as the user id and the text.
        assertArrayEquals(new String[]{u.id, "分期月数希望多一些"}, server.store.feedback.get(0));

        clickRow(setting, R.id.settingListView, 3);
        assertTrue(next(setting) instanceof AboutUsActivity_);

        AlertDialog dialog = inviteDialog(setting, code);
        // The dialog closes only once the code is accepted.
        await("invite code saved", () -> !dialog.isShowing());
        assertEquals(code, u.invitedBy);
    }

    @Test
    public void checkUpdateDownloadsNewerVersionElseSaysUpToDate() throws Exception {
        signUp("13800000022", "pass123");
        SettingActivity_ setting = settings();
        clickRow(setting, R.id.settingListView, 2);
        await("update dialog", () -> dialogView(R.id.updateNow) != null);
        dialogView(R.id.updateNow).performClick();
        await("download dialog", () -> dialogView(R.id.progressBar) != null);
        ProgressBar bar = (ProgressBar) dialogView(R.id.progressBar);
        // The download runs in the background and ends by starting an install screen, so the wait
        // is on that started intent.
        await("install screen", () -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(bar.getMax() > 0);
        // The bar counts bytes: progress equals the file's length and reaches the max when done.
        assertEquals(apk.length(), bar.getProgress());
        assertEquals(bar.getMax(), bar.getProgress());
        try (ZipFile zip = new ZipFile(apk)) {
            // The saved file must be a readable zip, here checked for a README.txt entry.
            assertNotNull(zip.getEntry("README.txt"));
        }

        // Pointing external storage at a directory that doesn't exist makes the next download fail
        // with the error dialog.
        ShadowEnvironment.setExternalStorageDirectory(new File(apk.getParentFile(), "missing").toPath());
        clickRow(setting, R.id.settingListView, 2);
        await("update dialog", () -> dialogView(R.id.updateNow) != null);
        dialogView(R.id.updateNow).performClick();
        awaitDialog("下载apk出错,请重试!");

        // With the installed version name set to 1.1.0, the same check must report that the app is
        // up to date.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1.0";
        clickRow(setting, R.id.settingListView, 2);
        awaitDialog("已经是最新版本了!");
    }

    @Test
    public void emptyFeedbackAndEmptyOrUnknownInviteCodeShowTheirMessages() {
        signUp("13800000023", "pass123");
        SettingActivity_ setting = settings();
        clickRow(setting, R.id.settingListView, 1);
        FeedbackActivity_ feedback = next(setting);
        click(feedback, R.id.feedbackSubmitBtn);
        awaitToast("请先输入你想要反馈的内容!");
        assertFalse(feedback.isFinishing());

        // A lone space counts as no code.
        AlertDialog dialog = inviteDialog(setting, " ");
        awaitToast("请先输入邀请码");
        // Cancelling closes the first dialog, so the next inviteDialog works on a new one.
        dialog.findViewById(R.id.invicationCancelBtn).performClick();
        AlertDialog again = inviteDialog(setting, "YQ9999");
        awaitToast("邀请码不存在");
        // An unknown code keeps the dialog open, and nothing is saved.
        assertTrue(again.isShowing());
        assertTrue(server.store.feedback.isEmpty());
        assertEquals(null, server.store.byPhone("13800000023").invitedBy);
    }
}

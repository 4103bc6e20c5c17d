/*
 * Robolectric tests that show dialogs and widgets on a bare Activity and click their views by id.
 * Each callback is recorded as a string in calls, so each test checks both which callbacks fired
 * and in what order. JUnit builds a new instance for each test, so calls starts empty every time.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.dialog.ConfirmLayout;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.PurchaseFailedDialog;
import com.mivivel.dialog.SaveNameDialog;
import com.mivivel.voice.R;
import com.mivivel.widget.CommonTabItem;
import com.mivivel.widget.CommonTabLayout;
import com.mivivel.widget.RoundCornersTransform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DialogsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so the dialogs have a
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void purchaseFailedRetriesOnlyFromTheRetryButton() {
        PurchaseFailedDialog dialog = new PurchaseFailedDialog(activity, () -> calls.add("retry"));
        dialog.show();
        // The button with the done id closes the dialog without calling the retry lambda.
        dialog.findViewById(R.id.tv_dialog_favorite_done).performClick();
        assertTrue(calls.isEmpty());
        assertFalse(dialog.isShowing());

        // The same dialog is shown again to show it still works after a dismissal. The view with
        // the cancel id carries the dialog_retry text and is the one that triggers retry.
        dialog.show();
        TextView retry = dialog.findViewById(R.id.tv_dialog_favorite_cancel);
        assertEquals(activity.getString(R.string.dialog_retry), retry.getText().toString());
        retry.performClick();
        assertEquals(List.of("retry"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogReportsDoneOrCancel() {
        ConfirmLayout.ConfirmListener listener = new ConfirmLayout.ConfirmListener() {
            @Override
            public void onClickDone() {
                calls.add("done");
            }

            @Override
            public void onClickCancel() {
                calls.add("cancel");
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity, "Title", "Message", listener);
        dialog.show();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // The dialog is re-shown between the two clicks. Cancel then done must reach the listener
        // in that order.
        dialog.findViewById(R.id.tv_dialog_favorite_cancel).performClick();
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_favorite_done).performClick();
        assertEquals(List.of("cancel", "done"), calls);
    }

    @Test
    public void infoTipsDoubleButtonHandsBackItsPosition() {
        // 7 is the position that must come back through clickConfirm.
        InfoTipsDialog dialog = new InfoTipsDialog(activity, 7);
        dialog.doubleBtn = true;
        dialog.strContent = "Delete?";
        dialog.setDoubleListener(new InfoTipsDialog.InfoTipsDoubleBtnListener() {
            @Override
            public void clickConfirm(int position) {
                calls.add("confirm " + position);
            }

            @Override
            public void clickCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        // In double-button mode the single tips button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_tips_btn).getVisibility());
        dialog.findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        assertEquals(List.of("confirm 7"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionTipExplainsItsPermissionAndConfirms() {
        PermissionTipDialog dialog = new PermissionTipDialog(activity, new PermissionTipDialog.Callback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        }, PermissionTipDialog.TYPE_PHONE_STATE);
        dialog.show();
        assertEquals(activity.getString(R.string.dialog_permission_phone),
                ((TextView) dialog.findViewById(R.id.tv_permission_message)).getText().toString());
        dialog.findViewById(R.id.tv_permission_confirm).performClick();
        assertEquals(List.of("confirm"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tabLayoutChecksTheCurrentTabAndStylesIt() {
        // A null attribute set builds the layout in code. The 100 px height gives the tabs room to
        // lay out.
        CommonTabLayout tabs = new CommonTabLayout(activity, null);
        activity.setContentView(tabs, new LinearLayout.LayoutParams(-1, 100));
        for (String title : new String[]{"Open", "Accepted", "Favorites"}) {
            CommonTabItem item = new CommonTabItem();
            item.setTitle(title);
            // The colour ints go straight into the colour setters, and later asserts compare the
            // text colours against these same ints.
            item.setNormalColorId(Color.GRAY);
            item.setSelectColorId(Color.WHITE);
            item.setSelectBold(true);
            item.setTabSpaceEqual(true);
            tabs.addTab(item);
        }
        tabs.setOnTabCheckListener((view, position) -> calls.add("tab " + position));
        // Selecting index 1 must notify the listener and give child 1 the select colour and bold.
        // The other tabs keep the normal colour.
        tabs.setCurrentItem(1);

        assertTrue(calls.contains("tab 1"));
        TextView selected = tabs.getChildAt(1).findViewById(R.id.tab_title_text_view);
        TextView other = tabs.getChildAt(2).findViewById(R.id.tab_title_text_view);
        assertEquals("Accepted", selected.getText().toString());
        assertEquals(Color.WHITE, selected.getCurrentTextColor());
        assertEquals(Typeface.BOLD, selected.getTypeface().getStyle());
        assertEquals(Color.GRAY, other.getCurrentTextColor());

        // Clicking a tab view also notifies the listener, so the last entry must be tab 2.
        tabs.getChildAt(2).performClick();
        assertEquals("tab 2", calls.get(calls.size() - 1));
    }

    /**
     * Native graphics mode makes the bitmap pixels real, so getPixel reads what the canvas drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundCornersTransformRoundsOnlyTheChosenCorners() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        RoundCornersTransform transform = new RoundCornersTransform(activity, 10);
        // The flag order is leftTop, rightTop, leftBottom, rightBottom, so only top-left and
        // bottom-right are rounded.
        transform.setNeedCorner(true, false, false, true);
        Bitmap out = transform.transform(new BitmapPoolAdapter(), source, 40, 40);

        // With radius 10, pixels (0,0) and (39,39) lie outside the rounded arcs and are fully
        // transparent.
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(0, Color.alpha(out.getPixel(39, 39)));
        // The square top-right and bottom-left corners keep the opaque red of the source, as does
        // the centre.
        assertEquals(Color.RED, out.getPixel(39, 0));
        assertEquals(Color.RED, out.getPixel(0, 39));
        assertEquals(Color.RED, out.getPixel(20, 20));
    }

    @Test
    public void favoriteDialogOpensItsUrlInTheBrowser() {
        FavoriteDialog dialog = new FavoriteDialog(activity, "Update", "A new version", "https://voice.example.com/app.apk");
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_favorite_done).performClick();
        // Robolectric records started activities instead of launching them. The next one must be
        // an ACTION_VIEW intent whose data is the URL given to the dialog.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://voice.example.com/app.apk", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uploadWaitsForCategoryNameAndCover() {
        // The file name that onUpload reports comes from this item.
        MineVoiceItem voice = new MineVoiceItem("take.wav", "00:03", 1L);
        UploadVoiceDialog dialog = new UploadVoiceDialog(activity, voice);
        dialog.setListener(new UploadVoiceDialog.UploadListener() {
            @Override
            public void onUpload(MineVoiceItem group, String category, String name) {
                calls.add(group.fileName + " " + category + " " + name);
            }

            @Override
            public void onAddPicture() {
                calls.add("picture");
            }
        });
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_category)).setText("Cartoon");
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Robot");
        // With a category and a name but no cover, upload reports nothing.
        dialog.findViewById(R.id.ib_upload).performClick();
        assertTrue(calls.isEmpty());

        // The add-picture view only tells the listener. setCover supplies the bitmap directly,
        // after which upload passes the item, the category text and the name.
        dialog.findViewById(R.id.iv_add_picture).performClick();
        dialog.setCover(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        dialog.findViewById(R.id.ib_upload).performClick();
        assertEquals(List.of("picture", "take.wav Cartoon Robot"), calls);
    }

    @Test
    public void saveNameDropsSpacesAndHandsOnTheName() {
        SaveNameDialog dialog = new SaveNameDialog(activity, "Name", "Cancel", "Save", 10,
                R.string.dialog_save_adjustment_input_count);
        dialog.setListener(new SaveNameDialog.OnSaveNameListener() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }

            @Override
            public void confirm(String name) {
                calls.add(name);
            }
        });
        dialog.show();
        EditText edit = dialog.findViewById(R.id.et_dialog_savename_content);
        // The space is removed as soon as the text is set, so the field itself already holds
        // myvoice.
        edit.setText("my voice");
        assertEquals("myvoice", edit.getText().toString());
        // Confirm hands the filtered text to the listener.
        dialog.findViewById(R.id.tv_dialog_savename_confirm).performClick();
        assertEquals(List.of("myvoice"), calls);
    }
}

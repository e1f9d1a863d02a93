/*
 * Drives the item detail screen under Robolectric. Before each test, the main activity is started
 * at a fixed device location, the first row of the main list is tapped, and the opened
 * ItemFragment's view is kept in a field. The tests read its text fields and draw the gallery dots
 * to a bitmap to read their colours. They also toggle the favourite and check the intents,
 * clipboard, dialogs and Volley requests that the navigate, contact and share buttons produce. The
 * main looper is idled after each click that posts work, so fragment transactions and view updates
 * run before the assertions read them.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lv.cube.daba.app.App;
import lv.cube.daba.fragment.ItemFragment;
import lv.cube.daba.util.IntentUtil;

public class ItemScreenTest extends AppTest {

    /**
     * Kept so a test can call recreate() to rebuild the activity the way a rotation does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Root view of the open ItemFragment. It must be fetched again after a recreate, because the
     * old view belongs to the destroyed activity.
     */
    private View item;

    @Before
    public void openNearestItem() {
        controller = startMain();
        activity = controller.get();
        // The location is set before the row is tapped, so the list is sorted nearest first and
        // row 0 is the item the assertions below expect.
        setDeviceLocation(56.9496, 24.1052);
        waitFor(() -> true);
        RecyclerView list = activity.findViewById(R.id.recyclerViewMain);
        // getChildAt(0) is the first row laid out on screen; clicking it opens that item's
        // fragment.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if the click did not add a fragment under ItemFragment.TAG.
        item = activity.getSupportFragmentManager().findFragmentByTag(ItemFragment.TAG).getView();
    }

    /**
     * Reads a TextView inside the item view; an id that names another kind of view fails with
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void rowOpensItemWithFieldsAndHidesEmptyOnes() {
        assertEquals("Ķemeru purva taka", text(R.id.txtTitle));
        assertEquals("Nature trails", text(R.id.txtCategory));
        assertEquals("Jūrmala, Ķemeri", text(R.id.txtAddress));

        // The info container holds label and value TextViews as siblings. A value is found as the
        // child right after its label, as the next assertions do.
        List<String> info = new ArrayList<>();
        LinearLayout container = item.findViewById(R.id.infoContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            info.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        assertTrue(info.contains("Access"));
        assertEquals("By car or bus", info.get(info.indexOf("Access") + 1));
        // The difficulty value is shown as the text "2.0".
        assertEquals("2.0", info.get(info.indexOf("Difficulty") + 1));
        // Fields without a value are left out entirely, so not even their label appears.
        assertFalse(info.contains("Accessibility"));
        assertFalse(info.contains("Intermediary"));
    }

    @Test
    public void swipingGalleryMovesDots() {
        ViewPager pager = item.findViewById(R.id.galleryPager);
        View dots = item.findViewById(R.id.galleryIndicator);
        // the profile image and two valid gallery images
        assertEquals(3, pager.getAdapter().getCount());
        int selected = activity.getResources().getColor(R.color.indicator_selected);

        // Read before swiping, so this is dot 0's colour while page 0 is shown.
        int firstDot = dotColor(dots, 0);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // After moving to page 1, the selected colour has left dot 0 and moved to dot 1.
        assertEquals(selected, firstDot);
        assertNotEquals(selected, dotColor(dots, 0));
        assertEquals(selected, dotColor(dots, 1));
    }

    /** The colour at the centre of dot i of three. */
    private static int dotColor(View dots, int i) {
        // Draws the indicator into an offscreen bitmap and samples a single pixel. The dots are
        // taken as squares as tall as the view, three of them with two margins, centred
        // horizontally. For example, a view 300 px wide and 20 px high with a margin of 10 gives a
        // row 80 px wide starting at x = 110. The dot centres are then at x = 120, 150 and 180,
        // with y = 10.
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        float size = dots.getHeight();
        float margin = dots.getResources().getDimensionPixelSize(R.dimen.indicator_margin);
        float start = dots.getWidth() / 2f - (size * 3 + margin * 2) / 2;
        return bitmap.getPixel((int) (start + size / 2 + i * (size + margin)), (int) (size / 2));
    }

    @Test
    public void favouriteTapAddsAndSecondTapRemoves() {
        // The favourites count is read from the activity's view rather than the item view.
        View favorite = item.findViewById(R.id.btnFavorite);
        TextView count = activity.findViewById(R.id.txtFavoritesCount);

        // Item id 1 is the opened item. The first tap stores it, marks the button selected and
        // sets the count to 1.
        favorite.performClick();
        assertTrue(((App) app).getSettings().isInFavorites(1));
        assertTrue(favorite.isSelected());
        assertEquals("1", count.getText().toString());

        // A second tap on the same item removes it, and the count falls back to 0.
        favorite.performClick();
        assertFalse(((App) app).getSettings().isInFavorites(1));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void navigateOffersMapAppsAndCopiesCoordinates() {
        // Builds a resolvable map app and registers it for the map intent at the item's
        // coordinates. This gives the navigate dialog one app to offer.
        ResolveInfo mapApp = new ResolveInfo();
        mapApp.activityInfo = new ActivityInfo();
        mapApp.activityInfo.packageName = "org.maps";
        mapApp.activityInfo.name = "org.maps.Map";
        mapApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        mapApp.activityInfo.applicationInfo.packageName = "org.maps";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(IntentUtil.map(56.952, 23.498, ""), mapApp);

        item.findViewById(R.id.btnNavigate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog keeps its place and mode when the screen is rotated
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        item = activity.getSupportFragmentManager().findFragmentByTag(ItemFragment.TAG).getView();
        // The dialog is looked up in the recreated activity's fragment manager, which shows the
        // DialogFragment was restored with it.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("location_dialog")).getDialog();
        // Two entries: position 0 copies the coordinates and position 1 is the registered map app.
        assertEquals(2, dialog.getListView().getAdapter().getCount());

        // Choosing the map app starts a navigation intent with the item's coordinates, aimed at
        // that app's activity class.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=56.952,23.498", started.getDataString());
        assertEquals("org.maps.Map", started.getComponent().getClassName());

        // The dialog is opened again so the copy entry can be tried.
        item.findViewById(R.id.btnNavigate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("location_dialog")).getDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is latitude, a comma and a space, then longitude.
        assertEquals("56.952, 23.498", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactsStartIntentsWithItemValues() {
        // Each click starts one activity. getNextStartedActivity returns them in the order they
        // were started.
        item.findViewById(R.id.btnPhone).performClick();
        assertEquals("tel:+37160000001", shadowOf(activity).getNextStartedActivity().getDataString());
        item.findViewById(R.id.btnWeb).performClick();
        assertEquals("http://www.nature-api.example/kemeri", shadowOf(activity).getNextStartedActivity().getDataString());
        item.findViewById(R.id.btnEmail).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        // Email uses ACTION_SENDTO with a mailto URI, not ACTION_SEND.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:info@nature-api.example", email.getDataString());
    }

    @Test
    public void shareSendsItsTextAndEmptyTextNothing() {
        // Records each StringRequest when it is queued. This lets the test see the post and hand
        // it a result without any network.
        List<Object> shared = new ArrayList<>();
        RequestQueue queue = ((App) app).getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (request instanceof StringRequest && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                shared.add(request);
            }
        });

        item.findViewById(R.id.btnShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editShare);
        // The share text box opens filled with the share_text string.
        assertEquals(activity.getString(R.string.share_text), text.getText().toString());

        // Text that is only whitespace keeps the dialog open and queues no request.
        text.setText("  ");
        dialog.findViewById(R.id.btnShare).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(shared.isEmpty());

        // Any non-blank text is posted as exactly one request.
        text.setText("Lovely bog");
        dialog.findViewById(R.id.btnShare).performClick();
        assertEquals(1, shared.size());

        // a failed post keeps the dialog open and says so; an answer closes it
        StringRequest request = (StringRequest) shared.get(0);
        // deliverError runs the request's error listener straight away on the test thread.
        request.deliverError(new NoConnectionError());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        // ExecutorDelivery posts the success response to the main looper. The idle call that
        // follows runs the response listener.
        new ExecutorDelivery(new Handler(Looper.getMainLooper())).postResponse(request, Response.success("{}", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

/*
 * Walks through the intro, settings, language and watch screens from a freshly started main
 * activity. Helpers open settings, pick a row in a settings dialog, press the action bar back
 * button and find the topmost fragment shown in the main container. One test checks that the intro
 * appears only until it is closed. Another changes units, radius and rotation, follows the link
 * rows and shows the effect on the list. The last two test a language switch, which restarts the
 * activity, and the watch tiles, which open either a web page or a YouTube video.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import lv.cube.daba.fragment.IntroAboutFragment;
import lv.cube.daba.fragment.SettingsFragment;
import lv.cube.daba.fragment.WebFragment;

public class SettingsScreensTest extends AppTest {

    /**
     * Set by each test when it starts the activity.
     */
    private MainActivity activity;

    private void openSettings() {
        activity.findViewById(R.id.btnMenuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View settings() {
        return activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG).getView();
    }

    /** Taps the settings row and picks the dialog's row. */
    private void choose(int row, int which) {
        // Opens the settings row's dialog, then clicks item "which" in the latest AlertDialog.
        settings().findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // Returns the last fragment in the container that is not hidden, in getFragments order, so
        // the one currently on screen.
        Fragment top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragmentContainer && !fragment.isHidden()) {
                top = fragment;
            }
        }
        return top;
    }

    @Test
    public void introShowsOnFirstStartOnlyAndItsDotsFollowThePages() {
        activity = startMain().get();
        View intro = activity.findViewById(R.id.introContainer);
        // The intro shows on the first start and has three pages.
        assertEquals(View.VISIBLE, intro.getVisibility());
        ViewPager pager = activity.findViewById(R.id.introPager);
        assertEquals(3, pager.getAdapter().getCount());
        View dots = activity.findViewById(R.id.introIndicator);
        int first = middlePixel(dots);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The sampled pixel changes once page 1 is selected.
        assertNotEquals(first, middlePixel(dots));

        activity.findViewById(R.id.btnCloseIntro).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        // A new activity built after closing the intro does not show it, so the closed state
        // outlives the activity.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, restarted.findViewById(R.id.introContainer).getVisibility());
    }

    /** The middle dot of three: selected on the second page only. */
    private static int middlePixel(View dots) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // Samples the point half the view's height left of its centre, at mid height. A view 300
        // px wide and 20 px high gives pixel (140, 10).
        return bitmap.getPixel(dots.getWidth() / 2 - dots.getHeight() / 2, dots.getHeight() / 2);
    }

    @Test
    public void unitsRadiusRotationLinksAndAbout() {
        activity = startMain().get();
        setDeviceLocation(56.9496, 24.1052);
        waitFor(() -> true);
        openSettings();
        // a GPS fix leaves the main screen's subtitle off the settings
        setDeviceLocation(56.9500, 24.1100);
        assertEquals("", ((TextView) activity.findViewById(R.id.txtActionBarSubtitle)).getText().toString());

        // Row 1 of units gives yards, as the distance below shows; row 1 of radius is the 5-mile
        // setting.
        choose(R.id.btnUnits, 1);
        choose(R.id.btnRadius, 1);
        // The rotation row toggles between an unspecified orientation and portrait.
        settings().findViewById(R.id.btnRotation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        settings().findViewById(R.id.btnRotation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Parallel arrays: each link row must start a view intent with the matching URL string.
        int[] links = {R.id.btnTerms, R.id.btnPolicies, R.id.btnSettingAccessibility, R.id.btnSettingContactsInfo};
        int[] urls = {R.string.settings_terms_url, R.string.settings_policies_url, R.string.settings_accessibility_url,
                R.string.settings_contact_info_url};
        for (int i = 0; i < links.length; i++) {
            settings().findViewById(links[i]).performClick();
            assertEquals(activity.getString(urls[i]), shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // About opens an IntroAboutFragment on top of settings. Two backs return to the main list.
        settings().findViewById(R.id.btnAbout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof IntroAboutFragment);
        back();
        back();

        // 5 miles reach nothing from Riga; from Kemeri the bog is near
        RecyclerView list = activity.findViewById(R.id.recyclerViewMain);
        // From Riga nothing lies within the new radius.
        assertTrue(listedTitles(list).isEmpty());
        setDeviceLocation(56.9600, 23.5000);
        // After moving near Kemeri, the bog is the only item, and its distance is shown in yards.
        waitFor(() -> listedTitles(list).size() == 1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("983 yd", ((TextView) row.itemView.findViewById(R.id.txtItemDistance)).getText().toString());
    }

    @Test
    public void languageSwitchRestartsMainScreenWithThatLanguage() {
        activity = startMain().get();
        openSettings();
        // Choosing the second language finishes the activity and starts a restart intent.
        choose(R.id.btnLanguage, 1);

        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // A new activity is built from that restart intent to load the English content.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMain);
        // Waits until the three English titles are listed.
        waitFor(() -> listedTitles(list).size() == 3);
        assertTrue(listedTitles(list).containsAll(Arrays.asList("Kemeri Bog Boardwalk", "Blue Hills Viewing Tower",
                "Gauja National Park")));
    }

    @Test
    public void watchTilesOpenPagesAndVideos() {
        activity = startMain().get();
        activity.findViewById(R.id.btnMenuWatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] tiles = {R.id.btnWatch1, R.id.btnWatch2, R.id.btnWatch3, R.id.btnWatch4, R.id.btnWatch5, R.id.btnWatch6};
        int[] links = {R.string.watch_link_1, R.string.watch_link_2, R.string.watch_link_3, R.string.watch_link_4,
                R.string.watch_link_5, R.string.watch_link_6};
        int[] texts = {R.string.watch_text_1, R.string.watch_text_2, R.string.watch_text_3, R.string.watch_text_4,
                R.string.watch_text_5, R.string.watch_text_6};

        // The first two tiles load a web page. The others cue a YouTube video in the WebFragment's
        // child fragment. Each tile sets the action bar title to its text.
        for (int i = 0; i < tiles.length; i++) {
            top().getView().findViewById(tiles[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebFragment web = (WebFragment) top();
            if (i < 2) {
                assertEquals(activity.getString(links[i]),
                        shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
            } else {
                YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment)
                        web.getChildFragmentManager().findFragmentByTag("YoutubeFragment");
                assertEquals(activity.getString(links[i]), player.getCuedVideo());
            }
            assertEquals(activity.getString(texts[i]),
                    ((TextView) activity.findViewById(R.id.txtActionBarTitle)).getText().toString());
            // Back returns to the watch screen, so top() finds the tiles again on the next loop.
            back();
        }
    }
}

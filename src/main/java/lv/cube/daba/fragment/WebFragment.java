/*
 * Shows the page or video whose address comes from a string resource passed in the arguments.
 * onCreateView picks the mode from BundleKey.VIMEO: player mode hides the WebView and progress bar
 * and hosts a YouTubePlayerSupportFragment in youtubeContainer, and web mode hides that container
 * and loads the link in the WebView. A recoverable player-initialization error shows a dialog
 * whose OK result retries initPlayer.
 */
package lv.cube.daba.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import lv.cube.daba.R;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.util.DialogUtil;

/**
 * Shows the BundleKey.LINK string either in a YouTube player (when BundleKey.VIMEO is true) or in
 * a WebView.
 */
public class WebFragment extends BaseFragment {

    public static final String TAG = WebFragment.class.getSimpleName();

    /**
     * Request code for the player's error dialog, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_ERROR_DIALOG = 111;
    private static final String YOUTUBE_TAG = "YoutubeFragment";
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    private WebView webView;
    private YouTubePlayer player;
    private ProgressBar progressBar;
    private String link;
    private Dialog dialog;

    private YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean isRestored) {
            // The player is kept in a field and its fullscreen button is hidden.
            WebFragment.this.player = player;
            WebFragment.this.player.setShowFullscreenButton(false);
            // A restored player keeps its own state, so the link is cued as a video only on a
            // fresh initialization; cueVideo loads it without starting playback.
            if (!isRestored) {
                WebFragment.this.player.cueVideo(link);
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
            // Recoverable errors get the library's error dialog, kept in dialog so onDestroyView
            // can dismiss it; other errors only show a long toast.
            if (error.isUserRecoverableError()) {
                dialog = error.getErrorDialog(mainView, REQUEST_CODE_ERROR_DIALOG);
                dialog.show();
            } else {
                Toast.makeText(ctx, "Error: " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.webView);

        // Arguments must include BundleKey.VIMEO, BundleKey.LINK (a string resource ID) and
        // BundleKey.TITLE (a string resource ID).
        boolean vimeo = getArguments().getBoolean(BundleKey.VIMEO);
        // The LINK argument is a resource ID, resolved to its string here; getArguments() must not
        // be null.
        link = getString(getArguments().getInt(BundleKey.LINK));

        if (vimeo) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            initPlayer();
        } else {
            // Hiding youtube container if not need to show it
            view.findViewById(R.id.youtubeContainer).setVisibility(View.GONE);
            // JavaScript is enabled, and setting a plain WebViewClient keeps link navigation
            // inside this WebView rather than handing it to a browser.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(webChromeClient);
            // A recreated fragment restores the WebView's history and page from the saved state
            // instead of loading the link again.
            if (savedInstanceState == null) {
                webView.loadUrl(link);
            } else {
                webView.restoreState(savedInstanceState);
            }
        }

        return view;
    }

    private void initPlayer() {
        // Reuses a player fragment already attached under YOUTUBE_TAG, such as after recreation,
        // so a second one is not added.
        YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentByTag(YOUTUBE_TAG);
        if (youTubePlayerFragment == null) {
            youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.youtubeContainer, youTubePlayerFragment, YOUTUBE_TAG);
            transaction.commit();

            // Runs the commit immediately so the player fragment is attached before initialize is
            // called on it.
            getChildFragmentManager().executePendingTransactions();
        }
        youTubePlayerFragment.initialize(GOOGLE_API_KEY, onInitializedListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the error dialog retries player initialization; other request
        // codes and results are ignored.
        if (requestCode == REQUEST_CODE_ERROR_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                initPlayer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied each time the fragment resumes, from the TITLE resource ID in the
        // arguments.
        mainView.setActionBarTitle(getArguments().getInt(BundleKey.TITLE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the player error dialog if one was created.
        DialogUtil.dismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's state in both modes; web mode reads it back in onCreateView.
        webView.saveState(outState);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            progressBar.setProgress(newProgress);
            // The bar stays visible while loading and is hidden at 100, so 99 shows it and 100
            // hides it.
            progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
    };

}

// Stand-in for the YouTube Android Player API (not served): the player records the cued video.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    void setShowFullscreenButton(boolean show);

    void cueVideo(String videoId);
}

/*
 * Starts the app, dismisses the intro and places the device at a fixed point. It then prints each
 * visible row's name and distance and renders the whole window into a PNG file.
 */
package lv.cube.daba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;

import lv.cube.daba.base.textview.CLRTextView;

/**
 * The app's start (README): opens MainActivity against the stand-in servers, prints what the main
 * screen lists and saves a screenshot to target/screenshot.png. Run only when named.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws IOException {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.btnCloseIntro).performClick();
        setDeviceLocation(56.9496, 24.1052);
        // Idles the main looper once and returns at once, so the location update is handled before
        // the list is read.
        waitFor(() -> true);

        RecyclerView list = activity.findViewById(R.id.recyclerViewMain);
        System.out.println("Main screen (" + list.getAdapter().getItemCount() + " places):");
        // getChildCount covers only the rows laid out on screen, so fewer rows than the adapter's
        // count may be printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((CLRTextView) row.findViewById(R.id.txtItemName)).getText()
                    + " - " + ((android.widget.TextView) row.findViewById(R.id.txtItemDistance)).getText());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which needs a real size; that is why AppTest uses
        // native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or this throws IOException. PNG is lossless, so
        // the quality argument 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}

/*
 * Seeds two Ads rows through AppTestBase's call, opens home and checks the pager, its indicator
 * and what a tap on each ad page starts. It then kills the server process and builds a new
 * MainActivity, which must still show both ads from what the first run stored.
 */
package eq.mn.huuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import eq.mn.huuli.Adapters.CategoryHeaderAdapter;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The ad pager on home, from the stand-in's Ads and, without the server, from the pinned copy.
 */
public class AdsTest extends AppTestBase {

    private static ViewPager pager(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.categoryHeaderViewPager);
        // The adapter is only set once the ads have arrived, so this waits for it instead of
        // reading the pager at once.
        idleUntil(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void serverAdsFillThePagerAndALoadedAdOpensItsLink() throws Exception {
        // A file URI for the image means the picture loads from disk, without the network.
        String picture = new File("src/main/res/drawable/ad_placeholder.png").toURI().toString();
        call("Ads", new JSONObject().put("adImageURL", picture).put("adLink", "http://127.0.0.1/ad"));
        // The empty adLink gives one page whose tap must start nothing.
        call("Ads", new JSONObject().put("adImageURL", picture).put("adLink", ""));
        MainActivity main = home();
        ViewPager pager = pager(main);
        assertEquals(2, pager.getAdapter().getCount());
        ((CirclePageIndicator) main.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        for (int i = 0; i < 2; i++) {
            CategoryHeaderFragment page = (CategoryHeaderFragment) ((CategoryHeaderAdapter) pager.getAdapter()).getItem(i);
            View image = page.getView().findViewById(R.id.collectionImageView);
            // Taps are tested only once the image has loaded, which the fragment shows by hiding
            // its progress bar.
            idleUntil(() -> page.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
            image.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (page.adsItem.getAdsLink().isEmpty()) {
                assertEquals(null, opened);
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals("http://127.0.0.1/ad", opened.getDataString());
            }
        }

        standIn.destroy();
        standIn.waitFor();
        // With the server gone, the two pages can only come from the copy the first launch kept.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, pager(offline).getAdapter().getCount());
    }
}

/*
 * Checks the home tab's secondary controls on MainHomeActivity under Robolectric in a 900dp-tall
 * configuration. Each test opens the screen through openHome, which sets app and home, and taps
 * through click, which idles the main looper so the next tap is accepted. Banner tests reach the
 * ViewPager inside the list's first row and tap the visible page after laying the pager out at a
 * fixed size. Pages and sharing are checked through the intents the app starts.
 */
package com.solvifen.aflycn.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kelin.banner.view.BannerView;
import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.PreferenceCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The extras of the home tab (mode buttons, banners, tips, logo, service and share icons).
 */
@Config(qualifiers = "h900dp")
public class HomeTabTest extends AppTestBase {

    private App app;
    private MainHomeActivity home;

    @Test
    public void modeButtonsStoreTheModeAndRestyle() {
        openHome();
        TextView global = home.findViewById(R.id.acc_mode_global);
        TextView appMode = home.findViewById(R.id.acc_mode_app);
        View appSetting = home.findViewById(R.id.acc_app_setting);
        // The selected mode's text is blue; global mode is selected on a fresh start.
        int blue = app.getColor(R.color.font_blue);
        assertEquals(blue, global.getCurrentTextColor());

        // Each mode button stores both flags, so exactly one of mode_app and mode_global is true.
        click(appMode);
        assertTrue(PreferenceCache.getInstance().getBoolean("mode_app", false));
        assertFalse(PreferenceCache.getInstance().getBoolean("mode_global", true));
        assertEquals(blue, appMode.getCurrentTextColor());
        assertEquals(app.getColor(R.color.font_gray_66), global.getCurrentTextColor());
        assertEquals(View.VISIBLE, appSetting.getVisibility());
        assertEquals("本配置断开重连后生效", ShadowToast.getTextOfLatestToast());

        click(global);
        assertTrue(PreferenceCache.getInstance().getBoolean("mode_global", false));
        assertFalse(PreferenceCache.getInstance().getBoolean("mode_app", true));
        assertEquals(blue, global.getCurrentTextColor());
        // Global mode hides the app setting button with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, appSetting.getVisibility());
    }

    @Test
    public void bannersOpenThePayPageTheShareSheetAndAWebPage() {
        openHome();
        ViewPager pager = bannerPager();
        // Three banners come from the server on a normal open.
        assertEquals(3, pager.getAdapter().getCount());

        tapPage(pager, 0); // flycn://paypage -> member tab
        assertTrue(home.findViewById(R.id.nav_tab_member).isSelected());
        assertFalse(home.findViewById(R.id.nav_tab_acc).isSelected());

        tapPage(pager, 1); // flycn://share -> system share sheet
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        tapPage(pager, 2);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
        // The web banner's URL carries from=banner followed by further query parameters after '&'.
        assertTrue(page.getStringExtra("key_url").startsWith(backend.baseUrl() + "flycn/help.html?from=banner&"));
    }

    @Test
    public void bannersComeFromTheCacheWhenTheServerAnswersAnErrorPageOrFails() throws Exception {
        openHome();
        // The first open fills the banner cache from a good answer. Later opens get an error page
        // and then no server at all, yet both still show the three cached banners.
        home.finish();
        backend.setErrorPage(true);
        openHome();
        assertEquals(3, bannerPager().getAdapter().getCount());
        home.finish();
        backend.stop();
        openHome();
        assertEquals(3, bannerPager().getAdapter().getCount());
    }

    @Test
    public void tipLogoServiceAndShareIcons() {
        openHome();
        String tip = ((TextView) home.findViewById(R.id.tips)).getText().toString();
        // The tip shown is one of three strings; the failure message names the actual one.
        assertTrue(tip, Arrays.asList(app.getString(R.string.tip_global), app.getString(R.string.tip_app),
                app.getString(R.string.tip_reg)).contains(tip));
        click(home.findViewById(R.id.tips_close));
        // Closing hides the whole tip row with INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tip_whole).getVisibility());

        click(home.findViewById(R.id.title_logo));
        assertPage("flycn/aboutus.html?");
        click(home.findViewById(R.id.service));
        assertPage("flycn/chat.html?");

        click(home.findViewById(R.id.share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the fixed slogan followed by the server's about page URL.
        assertEquals("FlyCN 回国加速，海外畅享国内应用 " + backend.baseUrl() + "flycn/aboutus.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** ButterKnife re-enables clicks from a posted task: let it run after each tap. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPage(String path) {
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
        // The failure message is the actual URL, so a mismatch shows what was opened.
        assertTrue(page.getStringExtra("key_url"), page.getStringExtra("key_url").startsWith(backend.baseUrl() + path));
    }

    private void openHome() {
        app = (App) RuntimeEnvironment.getApplication();
        PreferenceCache.getInstance().putString("cid", "100001");
        PreferenceCache.getInstance().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
        // Unlike ConnectTest, this creates no service; the tab's extras are checked without one.
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
    }

    /** Lets a frame run, so the list binds the banner row and the pager makes its pages. */
    private ViewPager bannerPager() {
        // A 20 ms frame lets the list bind the banner row and the pager create its pages.
        advance(20);
        RecyclerView list = home.findViewById(R.id.rv_list);
        // The banner row is the list's first child, and the ViewPager is the BannerView's first
        // child.
        BannerView banner = (BannerView) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.vp_view_pager);
        return (ViewPager) banner.getChildAt(0);
    }

    private void tapPage(ViewPager pager, int position) {
        // No smooth scroll, so the pager's scroll offset is final at once.
        pager.setCurrentItem(position, false);
        // A fixed 1080 by 400 layout gives the pages positions to compare.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the scroll offset. For example,
            // page 2 at 1080 px wide has a left edge of 2160 when scrollX is 2160.
            if (child.getLeft() == pager.getScrollX()) {
                click(child);
            }
        }
    }
}

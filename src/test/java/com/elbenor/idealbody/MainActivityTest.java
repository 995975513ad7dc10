/*
 * Checks the MainActivity shell around the calculator: the start state, the FAB menu, switching
 * sex from the toolbar or the drawer, guest mode, the drawer's screens, sharing, the language
 * switch that restarts the activity, and the back key. Each test starts through Ui.start and
 * drives the same views a user would. Effects are read back from preferences, the database, toasts
 * and started intents. Several results live in static fields of MainActivity, and Ui.start resets
 * them so tests do not leak into each other.
 */
package com.elbenor.idealbody;

import static com.elbenor.idealbody.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The toolbar background is a ColorDrawable whose colour shows the current sex theme.
     */
    private static int toolbarColor(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /**
     * The drawer's sex and language spinners are the action views of navigation menu items.
     */
    private static Spinner drawerSpinner(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        return (Spinner) navigation.getMenu().findItem(itemId).getActionView();
    }

    @Test
    public void startShowsCalculatorTitleUserAndBanner() {
        MainActivity activity = start();
        // The calculator is added under the tag "FRAGMENT MAIN", which is also the start value of
        // currentFragmentTag.
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT MAIN") instanceof CalculatorFragment);
        assertEquals("FRAGMENT MAIN", MainActivity.currentFragmentTag);
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(activity.getString(R.string.nav_user_name), text(activity, R.id.nav_header_user_name));
        // The banner ad is added as the first child of relativeLayoutAD.
        assertTrue(((ViewGroup) activity.findViewById(R.id.relativeLayoutAD)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void fabOpensMiniButtonsOnlyOnTheCalculator() {
        MainActivity activity = start();
        // Each FAB tap toggles fabMenuOpen and whether the mini buttons are clickable.
        click(activity, R.id.fab);
        assertTrue(MainActivity.fabMenuOpen);
        assertTrue(activity.findViewById(R.id.fab1).isClickable());
        click(activity, R.id.fab);
        assertFalse(MainActivity.fabMenuOpen);
        assertFalse(activity.findViewById(R.id.fab3).isClickable());

        // On the help screen the FAB no longer opens the menu.
        nav(activity, R.id.nav_gallery);
        click(activity, R.id.fab);
        assertFalse(MainActivity.fabMenuOpen);
    }

    @Test
    public void actionBarItemSwitchesSex() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // menu_item_add flips the sex preference from 0 to 1. It also retints the toolbar and
        // updates the drawer spinner and the header icon to match.
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_add, 0);
        idle();
        // The default passed is the value not expected, so a missing key fails the check.
        assertEquals(1, prefs().getInt("APP_PREFERENCES_Spinner3", 0));
        assertEquals(activity.getColor(R.color.colorPrimary_women), toolbarColor(activity));
        assertEquals(1, drawerSpinner(activity, R.id.navigation_spinner_sex).getSelectedItemPosition());
        assertEquals(R.drawable.women, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.nav_header_image_icon)).getDrawable()).getCreatedFromResId());

        type(activity, "170", "", "", "90", "", "16");
        calculate(activity);
        // A calculation after the switch stores sex 1 in slot 5 of the row.
        assertEquals("1", row(1)[5]);

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_add, 0);
        idle();
        // A second tap returns to the man's 0 and the primary colour.
        assertEquals(0, prefs().getInt("APP_PREFERENCES_Spinner3", 1));
        assertEquals(activity.getColor(R.color.colorPrimary), toolbarColor(activity));
    }

    @Test
    public void drawerSpinnerSwitchesSex() {
        MainActivity activity = start();
        // Choosing position 1 in the drawer's sex spinner has the same effect as the toolbar item.
        drawerSpinner(activity, R.id.navigation_spinner_sex).setSelection(1);
        idle();
        assertEquals(1, prefs().getInt("APP_PREFERENCES_Spinner3", 0));
        assertEquals(activity.getColor(R.color.colorPrimary_women), toolbarColor(activity));
    }

    @Test
    public void headerImageTogglesGuestWhoStoresNothing() {
        MainActivity activity = start();
        // Tapping the header image turns guest mode on and shows text_dialog_guest.
        click(activity, R.id.nav_header_image_user_changer);
        assertEquals(activity.getString(R.string.nav_user_name_guest), text(activity, R.id.nav_header_user_name));
        assertEquals(activity.getString(R.string.text_dialog_guest), toast());

        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        // A guest still sees the score, but no row is stored and the inputs are not saved under
        // APP_et1.
        assertEquals(activity.getString(R.string.prop1) + " 65.77%", text(activity, R.id.txt100));
        assertEquals(0, rows());
        assertNull(prefs().getString("APP_et1", null));

        // A second tap returns to the named user and writes APP_IS_GUEST as false. The default of
        // true makes a missing key fail.
        click(activity, R.id.nav_header_image_user_changer);
        assertEquals(activity.getString(R.string.nav_user_name), text(activity, R.id.nav_header_user_name));
        assertFalse(prefs().getBoolean("APP_IS_GUEST", true));
    }

    @Test
    public void helpAndAboutReplaceTheCalculatorAndHideTheFab() {
        MainActivity activity = start();
        nav(activity, R.id.nav_gallery);
        // Help replaces the calculator in frame_layout1, hides ivBack and runs fabHideAnim on the
        // FAB.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_layout1) instanceof HelpFragment);
        assertEquals("FRAGMENT MANUAL", MainActivity.currentFragmentTag);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        assertSame(activity.fabHideAnim, activity.fab.getAnimation());

        nav(activity, R.id.nav_camera);
        // About is an AboutDialog added to frame_layout1 under FRAGMENT_ABOUT, and the FAB stays
        // hidden.
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_ABOUT") instanceof AboutDialog);
        assertSame(activity.getFragmentManager().findFragmentById(R.id.frame_layout1),
                activity.getFragmentManager().findFragmentByTag("FRAGMENT_ABOUT"));
        assertSame(activity.fabHideAnim, activity.fab.getAnimation());
    }

    @Test
    public void shareNeedsAResultThenCopiesAndSharesIt() {
        MainActivity activity = start();
        // With no result yet, sharing only shows calc_empty and starts nothing.
        nav(activity, R.id.nav_share);
        assertEquals(activity.getString(R.string.calc_empty), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        nav(activity, R.id.nav_share);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = activity.getString(R.string.prop1_share) + " 65.77%";
        // After a calculation the score, with the prop1_share prefix, is copied to the clipboard.
        // It is also sent through a chooser whose text adds the app_nameHashTag string.
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared + activity.getString(R.string.app_nameHashTag), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void languageSpinnerRestartsInTheChosenLanguage() {
        MainActivity activity = start();
        type(activity, "180", "", "", "100", "", "20");
        Spinner language = drawerSpinner(activity, R.id.navigation_spinner);
        // Position 2 is the stored language index's default, and selecting it leaves the activity
        // running.
        language.setSelection(2);
        idle();
        assertFalse(activity.isFinishing());

        // Choosing position 1 saves index 1 and the typed height, then finishes the activity and
        // starts it again through an intent.
        language.setSelection(1);
        idle();
        assertEquals(1, prefs().getInt("APP_PREFERENCES_LANG", 2));
        assertEquals("180", prefs().getString("APP_et1", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();

        // The restarted activity shows the Russian title and restores the saved height into et1.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        assertEquals("Пропорции тела", ((Toolbar) restarted.findViewById(R.id.toolbar)).getTitle());
        assertEquals("180", text(restarted, R.id.et1));
    }

    @Test
    public void backClosesDrawerThenPopsThenFinishes() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back with the drawer open only closes it and keeps the activity running.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        drawer.computeScroll(); // the frame that ends the closing slide
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // Opening the table pushes it onto the back stack, so back returns to the calculator and
        // restores its tag.
        nav(activity, R.id.nav_slideshow);
        assertEquals("FRAGMENT TABLE", MainActivity.currentFragmentTag);
        activity.onBackPressed();
        idle();
        assertEquals("FRAGMENT MAIN", MainActivity.currentFragmentTag);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_layout1) instanceof CalculatorFragment);
        assertFalse(activity.isFinishing());

        // With nothing left to pop, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Hosts the app's drawer screen. onCreate builds the toolbar, the navigation drawer with its
 * language and sex spinners, a floating button cluster and a banner ad, then places the calculator
 * fragment in the one frame that five fragments share by tag. Shared state sits in appPrefs:
 * "APP_PREFERENCES_Spinner3" (0 male, otherwise female) drives toolbar colours, header and menu
 * icons and calculator refreshes, and "APP_IS_GUEST" switches the header between user and guest.
 * The static currentFragmentTag, read through getFragmentIndex, decides what the main floating
 * button and the back key do. appPrefs has to exist before any helper that reads preferences runs,
 * and both attachBaseContext (API 24+) and onCreate create it.
 */
package com.elbenor.idealbody;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements android.support.design.widget.NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so its value outlives a single activity instance; it is true while the three
     * secondary buttons are expanded, and hideFabMenu and onDestroy set it back to false.
     */
    public static Boolean fabMenuOpen = Boolean.FALSE;
    /**
     * An empty lastCalcResult makes sharing fall back to the stored result; currentFragmentTag
     * must match one of the tag strings in getFragmentIndex exactly, or it maps to 0.
     */
    public static String lastCalcResult = "", currentFragmentTag = "FRAGMENT MAIN";
    TextView userNameView;
    ImageView userChangerView, userIconView;
    ImageView backButton;
    Toolbar toolbar;
    NavigationView navigationView;
    LinearLayout navHeaderLayout;
    /**
     * Assigned in attachBaseContext on API 24+ and again in onCreate; every preference helper
     * below dereferences it without a null check.
     */
    PreferenceStore appPrefs;

    Spinner sexSpinner;
    /**
     * Each fragment is created once per activity instance in onCreate, and every replace
     * transaction reuses that same instance.
     */
    private Fragment mainFragment, manualFragment, tableFragment, graphFragment, aboutFragment;
    /**
     * Overwritten with a fresh transaction each time a screen is opened; it is not kept between
     * navigations.
     */
    private android.app.FragmentTransaction fragmentTransaction;

    // Floating buttons
    public FloatingActionButton fab, fabCalc, fabEdit, fabClear;
    /**
     * Loaded in onCreate; open1 to open3 and close1 to close3 are paired with fabCalc, fabEdit and
     * fabClear in that order.
     */
    public Animation fabOpen1Anim, fabOpen2Anim, fabOpen3Anim, rotateForwardAnim;   // FAB Animations
    public Animation fabClose1Anim, fabClose2Anim, fabClose3Anim, rotateBackwardAnim;
    /**
     * The show and hide animations play on the main button when a screen changes or when
     * hideBackButton runs.
     */
    public Animation fabShowAnim, fabHideAnim;

    // Advertisements
    private AdBannerHolder bannerAdManager;
    /**
     * apply() fills the locale and isDefault fields that attachBaseContext reads.
     */
    LocaleHelper localeHelper = new LocaleHelper();

    /**
     * Both flags swallow the first onItemSelected callback, which the spinner delivers after its
     * initial setSelection, so restoring the saved choice is not treated as a user change.
     */
    private boolean langSpinnerReady = false;
    private boolean sexSpinnerReady = false;


    /**
     * The navigation click only rebuilds the options menu, which runs onCreateOptionsMenu again
     * and so reapplies the sex icon and colours.
     */
    private void onToolbarNavClick(View v) {
        invalidateOptionsMenu();
    }

    /**
     * Inflates toast_layout, writes the text into its R.id.text view and shows it bottom-centre,
     * raised by 35 px. toastSize goes straight into setDuration, so callers pass
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    private void showToast(String text, int toastSize) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView textView = layout.findViewById(R.id.text);
        textView.setText(text);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
        toast.setDuration(toastSize);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Maps the tag to 1 main, 2 manual, 3 table, 4 graph, 5 about, and anything else to 0. For
     * example "FRAGMENT TABLE" gives 3, which makes the main button show the clear icon and open
     * the table dialog.
     */
    public static int getFragmentIndex() {
        switch (currentFragmentTag) {
            case "FRAGMENT MAIN":
                return 1;
            case "FRAGMENT MANUAL":
                return 2;
            case "FRAGMENT TABLE":
                return 3;
            case "FRAGMENT GRAPH":
                return 4;
            case "FRAGMENT_ABOUT":
                return 5;
        }
        return 0;
    }

    // Fragments
    private void showMainFragment() {
        // This pop-or-replace pattern is repeated for every screen. popBackStackImmediate with
        // flags 0 pops down to an existing entry with this name and leaves that entry on top. A
        // replace transaction is committed and recorded under the same name only when nothing was
        // popped and no fragment carries the tag, so reopening a screen does not stack duplicate
        // entries.
        android.app.FragmentManager manager = getFragmentManager();

        boolean fragmentPopped = manager.popBackStackImmediate("FRAGMENT MAIN", 0);
        if (!fragmentPopped && manager.findFragmentByTag("FRAGMENT MAIN") == null) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout1, mainFragment, "FRAGMENT MAIN");
            fragmentTransaction.addToBackStack("FRAGMENT MAIN");
            fragmentTransaction.commit();
        }
    }

    /**
     * Position 0 of the sex spinner, which is also the default when nothing is stored, means male;
     * any other stored value counts as female.
     */
    private Boolean isMaleSelected() {
        return appPrefs.getInt("APP_PREFERENCES_Spinner3", 0) == 0;
    }

    /**
     * Chooses a gradient for the drawer header and a colour for the toolbar from the sex
     * preference; called from onCreateOptionsMenu and after the action-bar sex toggle.
     */
    private void updateToolbarColor() {
        int colorResource, colorResourceToolbar;

        if (isMaleSelected()) {
            colorResource = R.drawable.gradient_man;
            colorResourceToolbar = R.color.colorPrimary;
        } else {
            colorResource = R.drawable.gradient_woman;
            colorResourceToolbar = R.color.colorPrimary_women;
        }

        navHeaderLayout.setBackgroundResource(colorResource);
        toolbar.setBackgroundResource(colorResourceToolbar);
    }

    /**
     * On Lollipop and later the given view animation plays. On older versions a property rotation
     * to fabFloat degrees runs over 200 ms with linear timing, which is why callers pass 310 when
     * opening and 0 when closing.
     */
    public final void animateFabRotation(Animation fabAnimation, float fabFloat) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fab.startAnimation(fabAnimation);
        else
            fab.animate().rotation(fabFloat).setDuration(200)
                    .setInterpolator(new LinearInterpolator());

    }

    // OnNavigationItemSelected -> нажатие на пункт NavigationDrawer
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The keyboard is hidden before switching screens so it does not stay open over the new
        // fragment.
        hideKeyboard();

        if (id == R.id.nav_home) {
            showMainFragment();
        } else if (id == R.id.nav_gallery) {
            android.app.FragmentManager manager = getFragmentManager();
            // Same pop-or-replace steps as showMainFragment, under the tag "FRAGMENT MANUAL".
            boolean fragmentPopped = manager.popBackStackImmediate("FRAGMENT MANUAL", 0);

            if (!fragmentPopped && manager.findFragmentByTag("FRAGMENT MANUAL") == null) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout1, manualFragment, "FRAGMENT MANUAL");
                fragmentTransaction.addToBackStack("FRAGMENT MANUAL");
                fragmentTransaction.commit();
            }
        } else if (id == R.id.nav_slideshow) {
            android.app.FragmentManager manager = getFragmentManager();
            // Same steps under "FRAGMENT TABLE"; with this tag the main button acts as the table's
            // reset and save control.
            boolean fragmentPopped = manager.popBackStackImmediate("FRAGMENT TABLE", 0);

            if (!fragmentPopped && manager.findFragmentByTag("FRAGMENT TABLE") == null) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout1, tableFragment, "FRAGMENT TABLE");
                fragmentTransaction.addToBackStack("FRAGMENT TABLE");
                fragmentTransaction.commit();
            }
        } else if (id == R.id.nav_manage) {
            android.app.FragmentManager manager = getFragmentManager();
            // Same steps under "FRAGMENT GRAPH".
            boolean fragmentPopped = manager.popBackStackImmediate("FRAGMENT GRAPH", 0);
            if (!fragmentPopped && manager.findFragmentByTag("FRAGMENT GRAPH") == null) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout1, graphFragment, "FRAGMENT GRAPH");
                fragmentTransaction.addToBackStack("FRAGMENT GRAPH");
                fragmentTransaction.commit();
            }
        } else if (id == R.id.nav_share) {   // Добавить текущий результат в буфер обмена
            // Sharing needs a result, taken first from the in-memory lastCalcResult and then from
            // the one stored in appPrefs. When both are empty, only a long toast is shown.
            if (TextUtils.isEmpty(lastCalcResult) && TextUtils.isEmpty(appPrefs.getCalcResult())) {
                String msg = getString(R.string.calc_empty);
                showToast(msg, Toast.LENGTH_LONG);
            } else {
                // The text is the share prefix, a space, the result and a percent sign. For
                // example, a result of "23.5" gives "<prefix> 23.5%". The in-memory value wins
                // when both are present.
                String msg = getResources().getString(R.string.prop1_share)
                        + " " + (TextUtils.isEmpty(lastCalcResult) ? appPrefs.getCalcResult() : lastCalcResult) + "%";

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_nameHashTag), msg);
                // The share intent is built only when the clipboard service was obtained. The
                // clipboard receives the text without the hashtag, and the shared text gets the
                // hashtag appended.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);

                    msg += getResources().getString(R.string.app_nameHashTag);

                    // Share intent
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareText1));
                    share.putExtra(Intent.EXTRA_TEXT, msg);

                    // A chooser is used, so the user picks the receiving app each time.
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.shareText2)));
                }
            }
        } else if (id == R.id.nav_camera) {
            android.app.FragmentManager manager = getFragmentManager();
            // This tag uses an underscore where the others use a space, and it matches case 5 of
            // getFragmentIndex.
            boolean fragmentPopped = manager.popBackStackImmediate("FRAGMENT_ABOUT", 0);
            if (!fragmentPopped && manager.findFragmentByTag("FRAGMENT_ABOUT") == null) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout1, aboutFragment, "FRAGMENT_ABOUT");
                fragmentTransaction.addToBackStack("FRAGMENT_ABOUT");
                fragmentTransaction.commit();
            }
        }

        // Every branch, including share, ends by closing the drawer. Returning true marks the
        // tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // On API 24+ apply the saved locale to the base context
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appPrefs = new PreferenceStore(base);
            localeHelper.apply(base);
            // If the default locale is chosen or no locale was resolved, the base context is
            // passed through unchanged.
            if (localeHelper.isDefault || localeHelper.locale == null) {
                super.attachBaseContext(base);
            } else {
                // The locale is set on the configuration, and createConfigurationContext derives a
                // context whose resources resolve in that language. The activity is then attached
                // to that context instead of the original.
                Configuration configuration = base.getResources().getConfiguration();
                configuration.setLocale(localeHelper.locale);
                base = base.createConfigurationContext(configuration);
                super.attachBaseContext(base);
            }
        } else {
            super.attachBaseContext(base);
        }
    }

    public final void updateSexIcon() {
        // Sets the icon of drawer menu item 5 by sex, so it depends on that item's position in the
        // menu.
        int resource = appPrefs.getInt("APP_PREFERENCES_Spinner3", 0) == 0 ? R.drawable.man_navigation : R.drawable.women_navigation;
        navigationView.getMenu().getItem(5).setIcon(resource);
    }

    public final void setGuest(Boolean newGuest) {
        // Persisted, so guest mode survives restarts; the header images toggle it with
        // setGuest(!isGuest()).
        appPrefs.putBoolean("APP_IS_GUEST", newGuest);
    }

    public final Boolean isGuest() {
        return appPrefs.getBoolean("APP_IS_GUEST", Boolean.FALSE);
    }

    public final void updateHeaderUser() {
        // When not a guest, the header shows the user name, the changer image shows the guest icon
        // and the main image shows the sex picture. In guest mode the two images swap and a short
        // toast explains guest mode. Because onCreate calls this, the toast also appears at launch
        // for a guest.
        if (!isGuest()) {
            userNameView.setText(getString(R.string.nav_user_name));
            userChangerView.setImageResource(R.drawable.guest);
            userIconView.setImageResource(isMaleSelected() ? R.drawable.men : R.drawable.women);
        } else {
            userNameView.setText(getResources().getString(R.string.nav_user_name_guest));
            userChangerView.setImageResource(isMaleSelected() ? R.drawable.men : R.drawable.women);
            userIconView.setImageResource(R.drawable.guest);
            showToast(getString(R.string.text_dialog_guest), Toast.LENGTH_SHORT);
        }
    }

    public final void refreshMainFragment() {
        // Looks up the calculator by its tag, reloads its inputs and re-enables them. It expects
        // the main fragment to have been added, which showMainFragment in onCreate does.
        CalculatorFragment cmp = (CalculatorFragment) getFragmentManager().findFragmentByTag("FRAGMENT MAIN");
        cmp.loadInputs();
        cmp.enableInputs();
    }

    public final void hideFabMenu() {
        // Reverses the open sequence in the main button's listener: rotate back to 0, play the
        // three close animations and make the three buttons unclickable so hidden buttons ignore
        // taps.
        animateFabRotation(rotateBackwardAnim, 0);
        fabCalc.startAnimation(fabClose1Anim);
        fabEdit.startAnimation(fabClose2Anim);
        fabClear.startAnimation(fabClose3Anim);
        fabCalc.setClickable(false);
        fabEdit.setClickable(false);
        fabClear.setClickable(false);
        fabMenuOpen = Boolean.FALSE;
    }

    // FAB
    public final void updateFabForFragment() {
        // Изменить анимацию и изображение на кнопке
        if (getFragmentIndex() == 3) {
            // On the table screen the expanded menu is collapsed first, because the main button
            // now opens the table dialog instead.
            if (fabMenuOpen)
                hideFabMenu();

            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear));
            backButton.setVisibility(View.INVISIBLE);
        } else {
            // Every other screen gets the default icon and a visible back button.
            fab.setImageDrawable(getResources().getDrawable(R.drawable.button));
            backButton.setVisibility(View.VISIBLE);
        }
        fab.startAnimation(fabShowAnim);
    }

    public final void hideBackButton() {
        // Hides the back button, collapses an open button menu and plays the hide animation on the
        // main button.
        backButton.setVisibility(View.INVISIBLE);
        if (fabMenuOpen)
            hideFabMenu();

        fab.startAnimation(fabHideAnim);
    }

    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    // onBackPressed -> нажатие на кнопку "Назад"
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer is closed first. On the main screen, or with an unknown tag (index 0),
        // the activity finishes. Anywhere else the default handling pops the back stack.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentIndex() == 1 || getFragmentIndex() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences and locale are set up before super.onCreate, so the views inflated below use
        // the chosen language.
        appPrefs = new PreferenceStore(this);
        localeHelper.apply(this);
        super.onCreate(savedInstanceState);

        //GoogleAdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.activity_main);

        // ivBack is shown or hidden by updateFabForFragment and hideBackButton.
        backButton = findViewById(R.id.ivBack);

        // Set Toolbar, FAB and DrawerLayout
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so onCreateOptionsMenu inflates R.menu.main into it.
        getDelegate().setSupportActionBar(toolbar);

        setTitle(R.string.app_name);

        // Reached through the drawer toggle's navigation click; it only refreshes the options
        // menu.
        toolbar.setNavigationOnClickListener(this::onToolbarNavClick);

        mainFragment = new CalculatorFragment();
        manualFragment = new HelpFragment();
        tableFragment = new TableFragment();
        graphFragment = new GraphFragment();
        aboutFragment = new AboutDialog();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The anonymous subclass adds a keyboard hide whenever the drawer opens; syncState then
        // matches the toolbar icon to the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView != null)
                    hideKeyboard();
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 holds the name text, the coloured background and the two images that
        // updateHeaderUser and onCreateOptionsMenu update.
        View navigationViewLayout = navigationView.getHeaderView(0);
        userNameView = navigationViewLayout.findViewById(R.id.nav_header_user_name);
        navHeaderLayout = navigationViewLayout.findViewById(R.id.navi_header_back);
        userChangerView = navigationViewLayout.findViewById(R.id.nav_header_image_user_changer);
        userIconView = navigationViewLayout.findViewById(R.id.nav_header_image_icon);

        // Tapping either header image flips guest mode and redraws the header.
        userChangerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setGuest(!isGuest());
                updateHeaderUser();
            }
        });

        userIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setGuest(!isGuest());
                updateHeaderUser();
            }
        });

        // Runs after the header views are found, so the header matches the stored guest flag at
        // launch.
        updateHeaderUser();

        // Spinner in NavigationDrawer
        MenuItem itemLang = navigationView.getMenu().findItem(R.id.navigation_spinner);
        // The drawer item's action view is a spinner listing the locale names from
        // R.array.SpinnerLocale.
        Spinner spinnerLang = (Spinner) itemLang.getActionView();
        spinnerLang.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.SpinnerLocale)
        ));

        // Position 2 is the starting language when no choice has been stored.
        spinnerLang.setSelection(appPrefs.getInt("APP_PREFERENCES_LANG", 2));

        spinnerLang.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (langSpinnerReady) {
                    // Only a position different from the stored one saves inputs and restarts the
                    // activity; re-choosing the same position just writes it again.
                    if (appPrefs.getInt("APP_PREFERENCES_LANG", 2) != position) {
                        appPrefs.putInt("APP_PREFERENCES_LANG", position);

                        // The calculator is assumed present under its tag, because
                        // showMainFragment ran during onCreate.
                        CalculatorFragment cmp = (CalculatorFragment) getFragmentManager().findFragmentByTag("FRAGMENT MAIN");

                        // Inputs are saved only when the first and sixth fields hold a value not
                        // starting with "0.0 " (comma read as a dot, so "0,0 " counts too) or the
                        // locale's own zero, and the calculator is not in guest mode.
                        if (!cmp.firstInput.getText().toString().isEmpty() && !cmp.sixthInput.getText().toString().isEmpty()
                                && !cmp.firstInput.getText().toString().replace(",", ".").startsWith("0.0 ")
                                && !cmp.sixthInput.getText().toString().replace(",", ".").startsWith("0.0 ")
                                && !cmp.firstInput.getText().toString().startsWith(String.format("%.1f ", 0.0))
                                && !cmp.sixthInput.getText().toString().startsWith(String.format("%.1f ", 0.0)) && !cmp.isGuest()) {

                            // The ten fields go into the calculator's own prefs under APP_et1 to
                            // APP_et10, so its loadInputs can restore them after the restart.
                            if (!cmp.firstInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et1", cmp.firstInput.getText().toString());
                            }
                            if (!cmp.secondInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et2", cmp.secondInput.getText().toString());
                            }
                            if (!cmp.thirdInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et3", cmp.thirdInput.getText().toString());
                            }
                            if (!cmp.fourthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et4", cmp.fourthInput.getText().toString());
                            }
                            if (!cmp.fifthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et5", cmp.fifthInput.getText().toString());
                            }
                            if (!cmp.sixthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et6", cmp.sixthInput.getText().toString());
                            }
                            if (!cmp.seventhInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et7", cmp.seventhInput.getText().toString());
                            }
                            if (!cmp.eighthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et8", cmp.eighthInput.getText().toString());
                            }
                            if (!cmp.ninthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et9", cmp.ninthInput.getText().toString());
                            }
                            if (!cmp.tenthInput.getText().equals("")) {
                                cmp.prefs.putString("APP_et10", cmp.tenthInput.getText().toString());
                            }
                        }
                        // Finishing and restarting with the same intent runs attachBaseContext and
                        // onCreate again, which apply the new language.
                        finish();
                        startActivity(getIntent());
                    } else {
                        appPrefs.putInt("APP_PREFERENCES_LANG", position);
                    }
                } else {
                    langSpinnerReady = true;
                }
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        MenuItem itemSex = navigationView.getMenu().findItem(R.id.navigation_spinner_sex);
        // The sex spinner is stored in a field so onOptionsItemSelected can move its selection
        // when the action-bar toggle is used.
        sexSpinner = (Spinner) itemSex.getActionView();
        sexSpinner.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.SexA)
        ));
        // Restores the saved sex; index 0 means male, as in isMaleSelected.
        sexSpinner.setSelection(appPrefs.getInt("APP_PREFERENCES_Spinner3", 0));

        updateSexIcon();

        sexSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // After a real user change the new index is stored, then the drawer icon, options
                // menu, header and calculator are refreshed in that order. Each refresh reads the
                // value stored first.
                if (sexSpinnerReady) {
                    appPrefs.putInt("APP_PREFERENCES_Spinner3", position);
                    updateSexIcon();
                    invalidateOptionsMenu();    // Обновить Option Menu для перерисовки item
                    updateHeaderUser(); // Изменить иконку на текущий пол
                    refreshMainFragment();  // Обновить
                } else {
                    sexSpinnerReady = true;
                }
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Adds the calculator fragment at startup; the button listeners below look it up by the
        // same tag.
        showMainFragment();

        // Floating Buttons & Animations
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the main screen the button expands or collapses the three-button menu. On the
                // table screen it opens a dialog listing R.array.DialogTable, with a
                // ResetConfirmListener built from the table fragment. It does nothing on other
                // screens.
                if (getFragmentIndex() == 1) {
                    if (fabMenuOpen) {
                        hideFabMenu();
                    } else {
                        // The value 310 is used only by the pre-Lollipop rotation path in
                        // animateFabRotation.
                        animateFabRotation(rotateForwardAnim, 310);
                        fabCalc.startAnimation(fabOpen1Anim);
                        fabEdit.startAnimation(fabOpen2Anim);
                        fabClear.startAnimation(fabOpen3Anim);

                        fabCalc.setClickable(true);
                        fabEdit.setClickable(true);
                        fabClear.setClickable(true);
                        fabMenuOpen = Boolean.TRUE;
                    }
                } else if (getFragmentIndex() == 3) {
                    TableFragment cmp = (TableFragment) getFragmentManager().findFragmentByTag("FRAGMENT TABLE");
                    AlertDialog.Builder tableFragmentSaveDialog = new AlertDialog.Builder(MainActivity.this);
                    tableFragmentSaveDialog.setTitle(R.string.progressTable).setItems(R.array.DialogTable,
                            new ResetConfirmListener(cmp));

                    AlertDialog dialog = tableFragmentSaveDialog.create();
                    dialog.show();
                }
            }
        });
        fabCalc = findViewById(R.id.fab1);
        fabCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculatorFragment cmp = (CalculatorFragment) getFragmentManager().findFragmentByTag("FRAGMENT MAIN");
                // fab1 asks the calculator fragment to compute its result.
                cmp.calculate();
            }
        });

        fabEdit = findViewById(R.id.fab2);
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fab2 reloads the saved inputs and re-enables them.
                refreshMainFragment();
            }
        });

        fabClear = findViewById(R.id.fab3);
        fabClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorFragment cmp = (CalculatorFragment) getFragmentManager().findFragmentByTag("FRAGMENT MAIN");

                // fab3 hides the result, empties all ten inputs and re-enables them; it writes
                // nothing to preferences.
                cmp.resultView.setVisibility(View.INVISIBLE);
                cmp.firstInput.setText("");
                cmp.secondInput.setText("");
                cmp.thirdInput.setText("");
                cmp.fourthInput.setText("");
                cmp.fifthInput.setText("");
                cmp.sixthInput.setText("");
                cmp.seventhInput.setText("");
                cmp.eighthInput.setText("");
                cmp.ninthInput.setText("");
                cmp.tenthInput.setText("");
                cmp.enableInputs();
            }
        });

        // The animations are loaded after the listeners are set, but those listeners run only on
        // later taps, so the fields are filled before any of them is used.
        fabOpen1Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open1);
        fabOpen2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open2);
        fabOpen3Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open3);
        fabClose1Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close1);
        fabClose2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close2);
        fabClose3Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close3);
        rotateForwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        fabShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        // Tooltips
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setTooltipText exists only from API 26, hence the version check.
            fabCalc.setTooltipText(getString(R.string.fab_calc));
            fabEdit.setTooltipText(getString(R.string.fab_edit));
            fabClear.setTooltipText(getString(R.string.fab_clear));
        }

        // Banner ad, loaded only when a network connection is available
        bannerAdManager = new AdBannerHolder(this, findViewById(R.id.relativeLayoutAD));

        // If the connectivity service is missing or there is no active network, the banner's view
        // is never attached and no ad request is made.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // The unit id and size are set before the view is added and loaded, because an ad view
            // takes these values before it loads.
            bannerAdManager.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            bannerAdManager.adView.setAdSize(AdSize.SMART_BANNER);
            bannerAdManager.layout.addView(bannerAdManager.adView);

            bannerAdManager.adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Gender change into actionbar
        if (isMaleSelected()) {
            // Item 0 of R.menu.main is the sex toggle. The header icon shows the guest picture in
            // guest mode and the sex picture otherwise, the same rule onOptionsItemSelected uses.
            menu.getItem(0).setIcon(R.drawable.men);
            userIconView.setImageResource(isGuest() ? R.drawable.guest : R.drawable.men);
        } else {
            menu.getItem(0).setIcon(R.drawable.women);
            userIconView.setImageResource(isGuest() ? R.drawable.guest : R.drawable.women);
        }

        // Update toolbar and header color
        updateToolbarColor();
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is static, so it is reset here; otherwise the next instance would start with
        // the menu marked as open.
        if (fabMenuOpen)
            fabMenuOpen = Boolean.FALSE;

        // The ad view is destroyed only if the holder and its view exist.
        if (bannerAdManager != null && bannerAdManager.adView != null)
            bannerAdManager.adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_item_add) {
            // Flips the stored sex: 0 becomes 1, and any other value becomes 0.
            if (appPrefs.getInt("APP_PREFERENCES_Spinner3", 0) == 0)
                appPrefs.putInt("APP_PREFERENCES_Spinner3", 1);
            else
                appPrefs.putInt("APP_PREFERENCES_Spinner3", 0);

            updateSexIcon();

            // Keeps the drawer spinner in step with the toggle. Changing its selection may also
            // deliver the spinner's onItemSelected, which repeats the refreshes with the value
            // just stored.
            sexSpinner.setSelection(appPrefs.getInt("APP_PREFERENCES_Spinner3", 0));

            if (isMaleSelected()) {
                item.setIcon(R.drawable.men);
                userIconView.setImageResource(isGuest() ? R.drawable.guest : R.drawable.men);
            } else {
                item.setIcon(R.drawable.women);
                userIconView.setImageResource(isGuest() ? R.drawable.guest : R.drawable.women);
            }

            // Update color
            updateToolbarColor();
            // Redraws the header and reloads the calculator inputs after the colours change.
            updateHeaderUser();
            refreshMainFragment();
            return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view with the activity, when the view exists.
        if (bannerAdManager != null && bannerAdManager.adView != null)
            bannerAdManager.adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad view with the activity, when the view exists.
        if (bannerAdManager != null && bannerAdManager.adView != null)
            bannerAdManager.adView.resume();
    }
}

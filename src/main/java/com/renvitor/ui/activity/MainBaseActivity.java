/*
 * Base screen for the main area. It hosts a start-side navigation drawer, opened from a toolbar
 * menu icon, and a content frame whose current fragment is tracked in fragmentStack. initUi wires
 * the drawer toggle to mDrawerLayout and mToolbar, which must already be assigned when it runs,
 * and looks up the drawer menu fragment and the custom title view. Subclasses handle drawer menu
 * choices by implementing the abstract listener methods, and they swap content through
 * changeFragment. When the activity is launched with an intent naming the appointments screen, the
 * notification payload is routed to handleAppointmentStatusChanged.
 */
package com.renvitor.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvitor.R;
import com.renvitor.event.AppointmentStatusChangedEvent;
import com.renvitor.model.Notification;
import com.renvitor.model.ScreenName;
import com.renvitor.ui.fragment.DrawerMenuBaseFragment;
import com.renvitor.utils.Constant;

import java.util.Stack;

public abstract class MainBaseActivity extends CMDBaseActivity implements DrawerMenuBaseFragment.DrawerMenuListener {
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerMenuBaseFragment mDrawerMenuFragment;
    protected Toolbar mToolbar;
    /**
     * Mirrors the fragment shown in content_frame. changeFragment pops and then pushes, so each
     * replacement keeps the stack size unchanged.
     */
    protected Stack<Fragment> fragmentStack = new Stack<Fragment>();
    protected View mBtnFilter;
    private TextView mToolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras are absent when the activity is launched without any, so both the null check and
        // the key check are needed before reading.
        if ((extras != null) && (extras.containsKey(Constant.ARG_SCREEN_TO_OPEN))) {
            // The empty default covers a key mapped to null, which then matches no screen name.
            String startScreen = extras.getString(Constant.ARG_SCREEN_TO_OPEN, "");
            if (startScreen.equals(ScreenName.APPOINTMENTS.getName())) {
                // Only the appointments screen is handled here. The notification is read under the
                // literal key notificationData and is passed into the event as read, null
                // included.
                Notification notificationData = (Notification) extras.getSerializable("notificationData");
                handleAppointmentStatusChanged(new AppointmentStatusChangedEvent(notificationData));
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initUi() {
        // The toolbar's built-in title is blanked so it does not appear; visible titles go through
        // mToolbarTitle via setTitle.
        mToolbar.setTitle("");
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                // Rebuilds the options menu so its items can change with the drawer state, then
                // resyncs the toggle icon.
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
                invalidateOptionsMenu();
                syncState();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        setSupportActionBar(mToolbar);
        // The drawer indicator is off and ic_menu is drawn as the home icon instead; taps on it
        // are handled in onOptionsItemSelected, which opens or closes the drawer itself.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        mDrawerToggle.syncState();

        // The drawer menu is a fragment declared in the layout, so it is looked up rather than
        // created; the cast requires it to extend DrawerMenuBaseFragment.
        mDrawerMenuFragment = (DrawerMenuBaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_drawer_fragment);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its icon to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the content frame with fragment, swaps the top of fragmentStack to match, and
     * closes the drawer so a menu choice reveals the new screen. fragmentStack must hold at least
     * one entry, since Stack.pop throws EmptyStackException when it is empty.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        fragmentStack.pop();
        fragmentStack.push(fragment);
        ft.commit();
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            // The home icon toggles the start drawer, closing it if open and opening it otherwise;
            // the event is always reported as handled.
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The drawer menu callbacks are redeclared abstract so that each concrete main screen must
     * implement them.
     */
    @Override
    public abstract void onMainClick();

    @Override
    public abstract void onHistoryClick();

    @Override
    public abstract void onProfileClick();

    @Override
    public abstract void onTermsClick();

    @Override
    public abstract void onAboutClick();

    @Override
    public abstract void onLogoutClick();

    @Override
    public abstract void onClickOnDirectory();

    public void setTitle(String title) {
        // The title view is null until initUi has run, and in that case the title is ignored.
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    public void closeMenu() {
        // A no-op before the drawer layout is set.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    protected void sendContactEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits handlers to email apps and takes the
            // recipient from contact_email; the chooser lets the user pick one.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", getString(R.string.contact_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
            // Any exception raised while building or starting the intent is swallowed, so the call
            // returns without feedback.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_chooser_title)));
        } catch (Exception e) {

        }
    }
}

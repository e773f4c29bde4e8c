/*
 * Patient home screen: a drawer-driven container that swaps fragments inside content_frame.
 * onCreate registers this activity as the drawer menu listener and, if Firebase already has a
 * token, sends it to the server. initUi() chooses the first fragment from the ARG_SCREEN_TO_OPEN
 * extra and pushes it onto fragmentStack. Each menu handler checks the top of that stack so that
 * picking the screen already shown does not reload it. Only the doctors directory shows the
 * toolbar filter button, and the fragments set its action through setOnFilterClickListener().
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.renvitor.managers.UserManager;
import com.renvitor.patients.R;
import com.renvitor.patients.notification.NotificationsFirebaseInstanceIDService;
import com.renvitor.patients.ui.fragment.AppointmentsFragment;
import com.renvitor.patients.ui.fragment.DoctorsDirectoryFragment;
import com.renvitor.patients.ui.fragment.HistoryFragment;
import com.renvitor.patients.ui.fragment.MyDoctorsFragment;
import com.renvitor.ui.activity.MainBaseActivity;
import com.renvitor.ui.fragment.AboutFragment;
import com.renvitor.ui.fragment.CMDBaseFragment;
import com.renvitor.ui.fragment.TermsAndConditionsFragment;
import com.renvitor.utils.Constant;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

public class MainActivity extends MainBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer)
    DrawerLayout drawerLayout;

    @BindView(R.id.toolbar_btn_filter)
    View mBtnFilter;

    /**
     * Holds the requested start screen; it stays null when the intent carries no
     * ARG_SCREEN_TO_OPEN extra.
     */
    private String mInitialScreen = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerMenuFragment.setDrawerMenuListener(this);

        // getToken() may return null if no token has been issued yet, and then nothing is sent
        // here.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (token != null) {
            NotificationsFirebaseInstanceIDService.sendRegistrationToServer(this, token);
        }
    }

    @Override
    protected void initUi() {
        // Assigned before super.initUi() is called, so they are already set for whatever it does
        // with them.
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;

        super.initUi();

        Bundle args = getIntent().getExtras();

        if (args != null && args.containsKey(Constant.ARG_SCREEN_TO_OPEN)) {
            mInitialScreen = args.getString(Constant.ARG_SCREEN_TO_OPEN);
        }

        // Initialize main fragment
        CMDBaseFragment mainFragment;

        // Checked first because switching on a null String would throw a NullPointerException.
        if (mInitialScreen == null) {
            mainFragment = new AppointmentsFragment();
        } else {
            // Example: "contacts" opens MyDoctorsFragment, while any unlisted value such as
            // "history" falls back to AppointmentsFragment.
            switch (mInitialScreen) {
                case "appointments":
                    mainFragment = new AppointmentsFragment();
                    break;
                case "contacts":
                    mainFragment = new MyDoctorsFragment();
                    break;
                case "directory":
                    mainFragment = new DoctorsDirectoryFragment();
                    mBtnFilter.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Default screen
                    mainFragment = new AppointmentsFragment();
                    break;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, mainFragment);

        // Pushed so that the peek() checks in the menu handlers see the fragment that is actually
        // shown.
        fragmentStack.push(mainFragment);

        ft.commit();
    }

    @Override
    public void onMainClick() {

        // Example: while appointments is on top, tapping this item only closes the drawer and
        // hides the filter button.
        if (!(fragmentStack.peek() instanceof AppointmentsFragment)) {
            changeFragment(new AppointmentsFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.GONE);
    }

    @Override
    public void onMain2Click() {

        if (!(fragmentStack.peek() instanceof MyDoctorsFragment)) {
            changeFragment(new MyDoctorsFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.GONE);
    }

    @Override
    public void onAboutClick() {

        if (!(fragmentStack.peek() instanceof AboutFragment)) {
            changeFragment(new AboutFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.GONE);
    }

    @Override
    public void onTermsClick() {

        if (!(fragmentStack.peek() instanceof TermsAndConditionsFragment)) {
            changeFragment(new TermsAndConditionsFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.GONE);
    }

    @Override
    public void onProfileClick() {
        // Passes the logged-in user, whose id matches the current user, so ProfileActivity treats
        // it as the user's own profile.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.ARG_USER, UserManager.getInstance(this).getUser());
        startActivity(intent);
    }

    @Override
    public void onHistoryClick() {

        if (!(fragmentStack.peek() instanceof HistoryFragment)) {
            changeFragment(new HistoryFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.GONE);
    }

    @Override
    public void onLogoutClick() {
        // Clears the stored user and the Facebook session before moving to login.
        UserManager.getInstance(this).resetUser(this);

        LoginManager.getInstance().logOut();

        logoutFromSinch();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK removes every activity in the task, so back cannot return to this screen
        // after logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClickOnDirectory() {

        // This is the only handler that makes the filter button visible, because the filter
        // applies to the directory list.
        if (!(fragmentStack.peek() instanceof DoctorsDirectoryFragment)) {
            changeFragment(new DoctorsDirectoryFragment());
        }

        closeMenu();

        mBtnFilter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickOnContact() {
        // Does not change the fragment or close the drawer; it only sends the contact email and
        // hides the filter button.
        sendContactEmail();

        mBtnFilter.setVisibility(View.GONE);
    }

    public void setOnFilterClickListener(View.OnClickListener onClickListener) {
        // The toolbar button is shared, so each call replaces the listener set by the previous
        // caller.
        mBtnFilter.setOnClickListener(onClickListener);
    }
}

/*
 * Builds the navigation drawer. Each drawer button forwards its click to a DrawerMenuListener that
 * the host sets through setDrawerMenuListener, and clicks made while no listener is set do
 * nothing. On every resume the fragment reads the signed-in user from UserManager to show the name
 * and picture and to adapt the menu. Patients see a doctors entry and the directory section; other
 * users see a patients entry with the directory hidden.
 */
package com.renvitor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvitor.R;
import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.component.CircleImageView;

public class DrawerMenuBaseFragment extends CMDBaseFragment {

  private CircleImageView mUserPicture;
  private TextView mUsername;
  private TextView mBtnMain2;

  /**
   * Callbacks for the drawer entries; each is fired by one view in drawer_view, and onMainClick
   * can also be reached through onClickOnMenu.
   */
  public interface DrawerMenuListener {
    void onAboutClick();

    void onTermsClick();

    void onMainClick();

    void onMain2Click();

    void onClickOnDirectory();

    void onHistoryClick();

    void onLogoutClick();

    void onProfileClick();

    void onClickOnContact();
  }

  /**
   * May be null; every click handler checks it before calling.
   */
  private DrawerMenuListener drawerMenuListener;

  /**
   * Public listener that other views can use to trigger the same main action as the drawer's main
   * button.
   */
  public View.OnClickListener onClickOnMenu = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (drawerMenuListener != null) drawerMenuListener.onMainClick();
    }
  };

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.drawer_view, container, false);

    ButterKnife.bind(this, fragmentView);

    initUi();

    return fragmentView;
  }

  /**
   * Must run after fragmentView is inflated; the three views looked up at the end are used by
   * loadUserData on each resume.
   */
  private void initUi() {

    fragmentView.findViewById(R.id.drawer_btn_about).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onAboutClick();
      }
    });

    fragmentView.findViewById(R.id.drawer_btn_terms_and_conditions).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (drawerMenuListener != null) drawerMenuListener.onTermsClick();
          }
        });
    fragmentView.findViewById(R.id.drawer_btn_main).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onMainClick();
      }
    });
    fragmentView.findViewById(R.id.drawer_btn_main_2).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onMain2Click();
      }
    });
    fragmentView.findViewById(R.id.drawer_btn_directory).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onClickOnDirectory();
      }
    });
    fragmentView.findViewById(R.id.drawer_btn_history).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onHistoryClick();
      }
    });
    fragmentView.findViewById(R.id.drawer_btn_logout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onLogoutClick();
      }
    });
    fragmentView.findViewById(R.id.drawer_profile_container).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onProfileClick();
      }
    });
    fragmentView.findViewById(R.id.drawer_btn_contact).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (drawerMenuListener != null) drawerMenuListener.onClickOnContact();
      }
    });
    mUserPicture = (CircleImageView) fragmentView.findViewById(R.id.drawer_user_picture);
    mUsername = (TextView) fragmentView.findViewById(R.id.drawer_user_name);
    mBtnMain2 = (TextView) fragmentView.findViewById(R.id.drawer_btn_main_2);
  }

  /**
   * Reloading on each resume lets the header pick up profile changes made on other screens while
   * this fragment stayed alive.
   */
  @Override public void onResume() {
    super.onResume();
    loadUserData();
  }

  /**
   * When no user is stored, the header and menu keep whatever they showed before.
   */
  private void loadUserData() {
    User user = UserManager.getInstance(getActivity()).getUser();
    if (user != null) {
      // Builds "Name Lastname": name "Ana" with a null last name gives "Ana " with a trailing
      // space, and both null give an empty string.
      String userName = "";
      if (user.getName() != null) {
        userName = userName + user.getName() + " ";
      }
      if (user.getLastname() != null) {
        userName += user.getLastname();
      }
      mUsername.setText(userName);
      // Without a picture the image view is left untouched, so it keeps the layout's image or one
      // from an earlier load.
      if (user.hasPicture()) {
        ImageLoader.getInstance()
            .displayImage(user.getImg(), mUserPicture, userDisplayImageOptions);
      }

      // Any type other than PATIENT, including null, takes the else branch.
      if (user.getUserType() == UserType.PATIENT) {
        mBtnMain2.setText(R.string.option_doctors);
        fragmentView.findViewById(R.id.drawer_directory_container).setVisibility(View.VISIBLE);
      } else {
        mBtnMain2.setText(R.string.option_patients);
        fragmentView.findViewById(R.id.drawer_directory_container).setVisibility(View.GONE);
      }
    }
  }

  public DrawerMenuListener getDrawerMenuListener() {
    return drawerMenuListener;
  }

  public void setDrawerMenuListener(DrawerMenuListener drawerMenuListener) {
    this.drawerMenuListener = drawerMenuListener;
  }
}

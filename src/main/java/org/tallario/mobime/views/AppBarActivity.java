/*
 * Base activity that builds a shared toolbar, navigation drawer and optional search field on the
 * activity_app_bar layout for subclasses. onCreate builds the toolbar first, then the drawer, then
 * the action bar display options. onStart and each login event refresh the drawer menu and the
 * account header. The search views are looked up lazily, and expanding search locks the drawer
 * while collapsing it unlocks it. Back presses unwind in order: the search is collapsed, then the
 * optional login fragment is popped, else an open drawer is closed, else the default back runs.
 */
package org.tallario.mobime.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.authentication.HelpScreenActivity;
import org.tallario.mobime.views.authentication.OptionalLoginFragment;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.drawer.DrawerAdapter;
import org.tallario.mobime.views.widgets.PlaceAutocompleteAdapter;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.tallario.mobime.webservices.SmartServices;

public class AppBarActivity extends BaseActivity implements Drawer.OnItemClickListener {

  private final static String TAG = AppBarActivity.class.getSimpleName();

  protected PlaceAutocompleteAdapter mAdapter;

  /**
   * In the shown code this is only ever reset, in clearSearchHistory.
   */
  protected String mLastPlaceTyped;

  public static final String DISABLEDRAWER = "DISABLEDRAWER";

  protected Drawer mDrawer;

  protected DrawerLayout mDrawerLayout;

  protected DrawerAdapter mDrawerAdapter;

  protected android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;

  protected Toolbar mAppBar;

  protected View mAppBarShadow;

  protected android.support.v7.app.ActionBar mActionBar;

  protected SmartTextView mAppBarTitle;

  protected RelativeLayout mAppBarSearchContainer;

  protected EditText mAppBarSearch;

  protected RelativeLayout mAppBarSearchButton;

  protected ImageView mAppBarSearchButtonIcon;

  protected OptionalLoginFragment optionalLoginFragment;

  /**
   * Read by the home and back handlers and by setSearchButtonIcon to pick the clear or search
   * icon.
   */
  protected boolean mAppBarSearchExpanded = false;

  /**
   * Overwritten in onCreateAppBar before onCreateDrawer reads it to decide whether a drawer toggle
   * exists.
   */
  protected boolean mAppBarHasNavigation = true;

  /**
   * Only consulted on home presses; while false, a home press does no up navigation.
   */
  protected boolean mHomeAsUpIndicator = false;

  @Override
  protected void onCreate (Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_app_bar);

    // Order matters: onCreateAppBar sets mAppBarHasNavigation, which onCreateDrawer reads, and
    // mActionBar, which onCreateAppBarLayout configures.
    onCreateAppBar();
    onCreateDrawer();
    onCreateAppBarLayout();
  }

  @Override
  protected void onStart () {

    super.onStart();

    // State dependence configuration, on Account, fragments, etc
    // Calling here due always show the latest state
    mDrawerAdapter.refreshMenuOptions();
    // Shows name and email when an account with a user exists, otherwise the sign-in prompt.
    setDrawerHeader();
  }

  @Override
  public boolean onCreateOptionsMenu (Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.app_bar_menu, menu);

    // Show menu item for Help Screen according configuration
    if (AppConfiguration.getInstance().hasHelpScreen()) {
      // Only ever made visible here, so without a help screen the item keeps whatever visibility
      // the menu resource gives it.
      menu.findItem(R.id.help).setVisible(true);
    }

    return true;
  }

  @Override
  protected void onPostCreate (Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    if (mDrawerToggle != null) {
      mDrawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged (Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggle
    if (mDrawerToggle != null) {
      mDrawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected void onRestoreInstanceState (Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // On screen orientation changes close opened drawer state
    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawer(Gravity.START);
    }
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item) {

    // Pass the event to ActionBarDrawerToggle, if it returns
    // true, then it has handled the app icon touch event
    if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
      // While search is expanded, toggleDrawerState(false) has disabled the drawer indicator, so
      // home presses fall through to the search handling below instead of opening the drawer.
      return true;
    }

    // Handle your other action bar items...
    switch (item.getItemId()) {
      case android.R.id.home:
        // Clean and collapse search bar
        if (mAppBarSearchExpanded) {
          // Clearing resets the text and icon; collapsing then restores the hint, unlocks the
          // drawer and hides the keyboard.
          onSearchClear();
          onSearchCollapse();
        }
        // Up navigation, enabled through setAppBarHomeAsUpIndicator(boolean)
        if (mHomeAsUpIndicator) {
          onUpPress();
          // Returning here skips the super call, so home is consumed only when up navigation is
          // enabled.
          return true;
        }
        break;
      case R.id.refresh:
        // Activities that do not implement RefreshableActivity ignore the refresh item.
        if (this instanceof RefreshableActivity) {
          ((RefreshableActivity) this).onRefresh();
        }
        break;
      case R.id.help:
        Intent helpScreenIntent = new Intent(this, HelpScreenActivity.class);
        helpScreenIntent.putExtra(DISABLEDRAWER, true);
        startActivity(helpScreenIntent);
        break;
      default:
        break;
    }

    // Every item not already consumed above, including home without up navigation, also reaches
    // the base handler.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    if (mAppBarSearchExpanded) {
      // Collapsing does not consume the press, and the text is kept; the same press continues to
      // the login fragment, drawer or default back.
      onSearchCollapse();
    }
    // A fresh lookup by tag; this local shadows the optionalLoginFragment field.
    OptionalLoginFragment optionalLoginFragment =
            (OptionalLoginFragment) mFragmentManager.findFragmentByTag(OptionalLoginFragment.TAG);
    if (optionalLoginFragment != null && optionalLoginFragment.isAdded()) {
      Utils.hideKeyboard(this);
      // Pops the transaction that showOptionalLogin added to the back stack, removing the login
      // fragment.
      mFragmentManager.popBackStack();
    } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawer(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onDrawerItemClick(Drawer.DrawerItem item) {

    // Handle sign out and optional sign in
    if (Drawer.DrawerItem.SIGN_OUT.equals(item)) {
      // The header switches to the signed-out state and pending SmartServices calls are cancelled
      // before logout runs.
      toggleDrawerHeaderContent(false);
      SmartServices.cancelCalls();
      logout();
    }

    // Optional sign-in opens only when login is not mandatory and no account exists; a SIGN_OUT
    // item never reaches this branch's body.
    if (Drawer.DrawerItem.SIGN_IN.equals(item) &&
            !AppConfiguration.getInstance().isLoginRequired() &&
            Account.getInstance() == null) {
      AppBarActivity.this.showOptionalLogin();
    }
  }

  /**
   * Show OptionalLoginFragment with tag
   * OptionalLoginFragment.TAG
   */
  private void showOptionalLogin () {
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    optionalLoginFragment =
            (OptionalLoginFragment) mFragmentManager.findFragmentByTag(OptionalLoginFragment.TAG);
    // When a fragment with the tag already exists nothing is committed, so repeated sign-in taps
    // do not stack duplicate fragments.
    if (optionalLoginFragment == null) {
      optionalLoginFragment = OptionalLoginFragment.newInstance(true);
      transaction.add(R.id.layout_container,
              optionalLoginFragment, OptionalLoginFragment.TAG);
      // The back-stack entry is what lets onBackPressed remove the fragment with popBackStack.
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }

  /**
   * Check if OptionalLoginFragment is on top of fragment list
   * and is visible
   */
  protected boolean isLoginOpen () {
    // Depends on the field set in showOptionalLogin, so it is false until the login has been shown
    // at least once.
    return optionalLoginFragment != null && optionalLoginFragment.isVisible();
  }

  protected void onUpPress() {
    // Only a task root builds an explicit parent intent; otherwise finish returns to whatever
    // activity is below in the stack.
    if (isTaskRoot()) {
      NavUtils.getParentActivityName(this);
      Intent upIntent = NavUtils.getParentActivityIntent(this);
      if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
        // This activity is NOT part of this app's task, so create a new task
        // when navigating up, with a synthesized back stack.
        TaskStackBuilder.create(this)
          // Add all of this activity's parents to the back stack
          .addNextIntentWithParentStack(upIntent)
          // Navigate up to the closest parent
          .startActivities();
      } else {
        // This activity is part of this app's task, so simply
        // navigate up to the logical parent activity.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(this, upIntent);
      }
    } else {

      finish();
    }
  }

  private void onCreateAppBar() {

    if (mAppBar == null) {
      mAppBar = (Toolbar) findViewById(R.id.app_bar);
      mAppBarTitle = (SmartTextView) findViewById(R.id.app_bar_title);
      mAppBarShadow = findViewById(R.id.app_bar_shadow);

      // An activity with a declared parent gets a non-null parent intent and therefore no drawer
      // toggle; only parent-less activities get drawer navigation.
      mAppBarHasNavigation = getSupportParentActivityIntent() == null;
      setSupportActionBar(mAppBar);
      mActionBar = getSupportActionBar();
    }
  }

  protected void onCreateAppBarLayout() {

    if (mActionBar != null) {
      // The title is drawn by mAppBarTitle, so the action bar's own title is turned off while home
      // stays enabled for the toggle or up arrow.
      mActionBar.setDisplayHomeAsUpEnabled(true);
      mActionBar.setHomeButtonEnabled(true);
      mActionBar.setDisplayShowTitleEnabled(false);
    }
  }

  protected void setAppBarHomeAsUpIndicator (boolean homeAsUpIndicator) {
    mHomeAsUpIndicator = homeAsUpIndicator;
  }

  protected void setAppBarDrawerItem (Drawer.DrawerItem drawerItem) {
    mDrawerAdapter.setSelectedItem(drawerItem);
    // Keeps the highlighted drawer entry and the bar title in step.
    setAppBarTitle(drawerItem.getTitle(this));
  }

  protected void setAppBarTitle (String title) {

    mAppBarTitle.setText(title);
    // Font, colour and a size of 16 are reapplied on every call, so any title set through here
    // looks the same.
    mAppBarTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
    mAppBarTitle.setColor(R.color.my_moves_app_bar_title);
    mAppBarTitle.setTextSize(16);
  }

  protected void toggleAppBarTitle (boolean show) {
    if (show) {
      mAppBarTitle.setVisibility(View.VISIBLE);
    } else {
      mAppBarTitle.setVisibility(View.GONE);
    }
  }

  protected void toggleAppBarShadow (boolean show) {
    if (show) {
      // Alpha 230 of 255 leaves the bar slightly translucent while the shadow shows; the hide
      // branch leaves the alpha as it is.
      mAppBar.getBackground().setAlpha(230);
      mAppBarShadow.setVisibility(View.VISIBLE);
    } else {
      mAppBarShadow.setVisibility(View.GONE);
    }
  }

  protected void toggleAppBarSearch (boolean show) {

    if (show) {
      // A null field means the search views were never looked up; onSearchExpand,
      // onSearchCollapse, onSearchClear, setSearchButtonIcon and clearSearchHistory all
      // dereference them, so this must have run first.
      if (mAppBarSearch == null) {
        onSearchCreate();
      }
      mAppBarSearchContainer.setVisibility(View.VISIBLE);
    } else {
      mAppBarSearchContainer.setVisibility(View.GONE);
    }
  }

  protected void onSearchCreate() {
    mAppBarSearchContainer = (RelativeLayout) findViewById(R.id.app_bar_search_container);
    mAppBarSearchButton = (RelativeLayout) findViewById(R.id.app_bar_search_button);
    mAppBarSearchButtonIcon = (ImageView) findViewById(R.id.app_bar_search_button_icon);
    mAppBarSearch = (EditText) findViewById(R.id.app_bar_search);
  }

  protected void onSearchExpand() {
    mAppBarSearchExpanded = true;
    mAppBarSearchContainer.setBackgroundResource(R.drawable.app_bar_search_expanded);
    // The hint is cleared while typing and restored to the search hint by onSearchCollapse.
    mAppBarSearch.setHint("");
    // The icon is picked from the current text, so text typed earlier shows an enabled clear
    // button at once.
    setSearchButtonIcon(mAppBarSearch.getText().length());
    // Locking the drawer also disables the indicator, which lets home presses reach the
    // search-collapse branch.
    toggleDrawerState(false);
  }

  protected void onSearchCollapse() {
    mAppBarSearchExpanded = false;
    mAppBarSearchContainer.setBackgroundResource(R.drawable.app_bar_search_collapsed);
    mAppBarSearch.setHint(R.string.app_bar_search_hint);
    mAppBarSearch.clearFocus();
    // With the flag already false, any length gives the plain search icon.
    setSearchButtonIcon(0);
    toggleDrawerState(true);
    ToggleKeyboardEvent.toggle(false);
  }

  protected void onSearchClear() {
    mAppBarSearch.setText("");
    setSearchButtonIcon(0);
  }

  protected void setSearchButtonIcon(int length) {
    if (mAppBarSearchExpanded) {
      // For example, expanded with the text "ab" (length 2) shows the clear selector; expanded and
      // empty shows the disabled clear; collapsed always shows the search icon.
      if (length == 0) {
        mAppBarSearchButtonIcon.setImageResource(R.drawable.app_bar_search_clear_disabled);
      } else {
        mAppBarSearchButtonIcon.setImageResource(R.drawable.app_bar_search_clear_selector);
      }
    } else {
      mAppBarSearchButtonIcon.setImageResource(R.drawable.app_bar_search);
    }
  }

  /**
   * Collapse the search bar when touching outside the app bar
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (mAppBarSearch != null) {
      // Collapsing happens only while an AutoCompleteTextView holds focus and the touch lands
      // outside the app bar's visible rectangle; the event is still dispatched afterwards, so the
      // touched view also receives it.
      if (getCurrentFocus() instanceof AutoCompleteTextView) {
        int x = (int)ev.getRawX();
        int y = (int)ev.getRawY();
        Rect appbar = new Rect();
        mAppBar.getGlobalVisibleRect(appbar);
        if (!appbar.contains(x, y)) {
          onSearchCollapse();
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Toggles the drawer indicator and the drawer lock mode
   */
  public void toggleDrawerState (boolean state) {
    // Activities without a toggle skip this entirely, so their drawer stays locked closed as set
    // in onCreateDrawer.
    if (mDrawerToggle != null) {
      mDrawerToggle.setDrawerIndicatorEnabled(state);
      // Redraws the indicator so the hamburger or arrow matches the new enabled state.
      mDrawerToggle.syncState();
      int drawerMode;
      if (state) {
        drawerMode = DrawerLayout.LOCK_MODE_UNLOCKED;
      } else {
        drawerMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
      }
      mDrawerLayout.setDrawerLockMode(drawerMode);
    }
  }

  private void onCreateDrawer () {
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // ActionBarDrawerToggle enable App Bar drawer Up
    // Prevent mDrawerToggle init on activities without navigation
    if (mAppBarHasNavigation) {
      mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this,
              mDrawerLayout, R.string.main_menu_open, R.string.main_menu_close);
      // App Bar no back navigation, show main menu drawer
      mDrawerLayout.addDrawerListener(mDrawerToggle);
    } else {
      // With no toggle, locking closed stops the drawer from being swiped open on activities with
      // a parent.
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    // The drawer and adapter are built in both branches, so refreshMenuOptions and setDrawerHeader
    // can run on every activity.
    mDrawer = new Drawer(AppConfiguration.getInstance().getDrawerItems());
    mDrawerAdapter = new DrawerAdapter(this, mDrawer, mDrawerLayout);
    setDrawerFooter();
  }

  private void setDrawerHeader () {
    // Either a null account or an account without a user shows the sign-in prompt instead.
    if (Account.getInstance() != null && Account.getInstance().getUser() != null) {
      User user = Account.getInstance().getUser();
      SmartTextView userName = (SmartTextView) findViewById(R.id.drawer_user_name);
      userName.setText(user.getFullName());
      userName.setTypeface("fonts/Roboto/Roboto-Bold.ttf");

      SmartTextView userEmail = (SmartTextView) findViewById(R.id.drawer_user_email);
      userEmail.setText(user.getEmail());
      userEmail.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
      toggleDrawerHeaderContent(true);
    } else {
      toggleDrawerHeaderContent(false);
    }
  }

  private void toggleDrawerHeaderContent (boolean state) {
    // Name and email always share one visibility, and the sign-in prompt shows exactly when they
    // are hidden.
    findViewById(R.id.drawer_user_name)
            .setVisibility(state ? View.VISIBLE : View.GONE);
    findViewById(R.id.drawer_user_email)
            .setVisibility(state ? View.VISIBLE : View.GONE);
    findViewById(R.id.drawer_user_sign_in)
            .setVisibility(!state ? View.VISIBLE : View.GONE);
  }

  private void setDrawerFooter() {
    SmartTextView appVersionLabel = (SmartTextView) findViewById(R.id.drawer_app_version);
    appVersionLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
    // Get App Version packageVersion
    String packageVersion;
    try {
      // For example, a versionName of 1.4 is shown as "v1.4"; "-" is shown if the package info
      // cannot be found.
      packageVersion = "v" + getPackageManager().
              getPackageInfo(getPackageName(), 0).
              versionName;
    } catch (PackageManager.NameNotFoundException e) {
      packageVersion = "-";
    }

    appVersionLabel.setText(packageVersion);
  }

  public void disableSwipeDrawer (boolean disable) {
    // Locked closed disables the swipe, unlocked enables it
    if (disable) {
      // Unlike toggleDrawerState, this changes only the lock mode and leaves the toggle indicator
      // as it is.
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    } else {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  protected void clearSearchHistory () {
    // Requires the search views to exist, as it writes to mAppBarSearch directly.
    mLastPlaceTyped = null;
    mAppBarSearch.setText("");
  }

  @Override
  public void onLoginEvent(String eventName, Object content) {
    // The header and menu options are rebuilt after the base handling on each login event, the
    // same refresh onStart performs.
    super.onLoginEvent(eventName, content);
    // State dependence configuration, on Account or content
    setDrawerHeader();
    mDrawerAdapter.refreshMenuOptions();
  }
}

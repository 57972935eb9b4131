/*
 * Abstract base activity that sets a subclass-chosen layout, binds its views, installs the toolbar
 * as the action bar with an up arrow, and builds a side drawer that mirrors an inflated menu
 * resource. Each menu item becomes a drawer entry with the same id, title and icon, and a drawer
 * click is passed back to the menu by id, so the menu's item ids drive the actions. Subclasses
 * override getLayoutId and getDrawerMenuId; the layout needs an R.id.toolbar view and the menu
 * needs both vod item ids.
 */
package org.garrivel.android.tvlab.framework.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.utils.MenuUtils;

/**
 * An abstract Activity class implementing a common Toolbar.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) protected Toolbar mToolbar;

    protected Drawer mDrawer;
    protected Menu mDrawerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before binding and lookups, and the toolbar must be set up
        // before the drawer, which attaches to mToolbar.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setupToolbar();
        setupDrawer();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupDrawer() {
        mDrawerMenu = MenuUtils.newMenuInstance(this);
        getMenuInflater().inflate(getDrawerMenuId(), mDrawerMenu);

        TypedArray logos = getResources().obtainTypedArray(R.array.vod_logo);
        // getResourceId returns the fallback drawable when the vod_logo array has no entry at that
        // index, so index 1 falls back to extra_vod_logo.
        mDrawerMenu.findItem(R.id.tv_guide_menu_action_open_vod_main).setIcon(logos.getResourceId(0, R.drawable.app_logo));
        mDrawerMenu.findItem(R.id.tv_guide_menu_action_open_vod_extra).setIcon(logos.getResourceId(1, R.drawable.extra_vod_logo));
        // The typed array is recycled only after both icons have been read from it.
        logos.recycle();

        if (mDrawerMenu != null) {
            // The array gets one entry per menu item, in menu order, so a menu of 5 items yields
            // drawer positions 0 to 4.
            PrimaryDrawerItem[] drawerItems = new PrimaryDrawerItem[mDrawerMenu.size()];
            int i = 0;
            while (i < mDrawerMenu.size()) {
                MenuItem menuItem = mDrawerMenu.getItem(i);
                PrimaryDrawerItem drawerItem = new PrimaryDrawerItem()
                        .withIdentifier(menuItem.getItemId())
                        .withName(menuItem.getTitle().toString())
                        .withIcon(menuItem.getIcon());
                drawerItems[i] = drawerItem;
                i++;
            }
            mDrawer = new DrawerBuilder()
                    .withActivity(this)
                    .withToolbar(mToolbar)
                    .withSliderBackgroundColor(ResourceUtil.getColor(this, R.color.default_background))
                    .withShowDrawerUntilDraggedOpened(false)
                    .addDrawerItems(drawerItems)
                    .withOnDrawerItemClickListener((view, i1, iDrawerItem) -> {
                        // The drawer stores identifiers as long and menu ids are int, so the cast
                        // restores the original menu item id.
                        mDrawerMenu.performIdentifierAction((int) iDrawerItem.getIdentifier(), 0);
                        return false;
                    })
                    .withOnDrawerNavigationListener(view -> {
                        // The toolbar's navigation (up) icon closes this activity.
                        finish();
                        return true;
                    })
                    .build();
            // Locking the drawer closed stops the user from swiping it open.
            mDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected int getDrawerMenuId() {
        return R.menu.app_options_menu;
    }

    protected int getLayoutId() {
        return R.layout.toolbar_activity;
    }

}

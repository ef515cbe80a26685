/*
 * Hosts the category pager and a container for the fixed-feed lists that the options menu opens.
 * onCreate gives the ViewPager an OnlineFragmentPagerAdapter. It also ties the pager's visibility
 * to the fragment back stack. Each menu choice puts its list in the container and pushes one
 * back-stack entry, which hides the pager. Back pops an entry, and the pager shows again once the
 * stack is empty.
 */
package com.torsaren.instant.games;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher: one tab per category of the categories feed; the options menu shows a fixed-feed
 * list in place of the tabs, and Back returns to them.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new OnlineFragmentPagerAdapter(fragmentManager, this));
        // This listener runs after every back-stack change. One menu choice gives a count of 1, so
        // the pager is GONE; Back brings the count to 0, so it is VISIBLE again. Several menu
        // choices in a row stack up, so the pager returns only after all of them are popped.
        fragmentManager.addOnBackStackChangedListener(() -> viewPager.setVisibility(
                fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.menu_action:
                fragment = new ActionFragment();
                break;
            case R.id.menu_adventure:
                fragment = new AdventureFragment();
                break;
            case R.id.menu_arcade:
                fragment = new ArcadeFragment();
                break;
            case R.id.menu_puzzle:
                fragment = new PuzzleFragment();
                break;
            case R.id.menu_sports:
                fragment = new SportsFragment();
                break;
            case R.id.menu_strategy:
                fragment = new StrategyFragment();
                break;
            case R.id.menu_other:
                fragment = new OtherFragment();
                break;
            default:
                // Any other item goes to the default handling and pushes nothing onto the back
                // stack.
                return super.onOptionsItemSelected(item);
        }
        // replace drops whatever list the container held before. addToBackStack(null) records the
        // step without a name, so Back undoes it and the listener above can show the pager again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }
}

/*
 * Serves as the shared base for the app's activities. onCreate layers the detail style onto the
 * theme and lets the subclass set its layout. It then either hides the action bar or enables Up.
 * Pressing Up resolves the parent through ParentChecker, which walks the subclass's list of class
 * names.
 */
package com.mivorio.dev623844.app716396;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style overrides, sets the content view and the
 * action bar, and takes Up to the parent that ParentChecker finds.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The style is applied before super.onCreate and setContentView, so the window and the
		// inflated views already see the overrides.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		// This runs before getSupportActionBar, so a toolbar that a subclass installs here as the
		// support action bar is the one configured below.
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		// The action bar is null when the theme gives none and none was installed; both switches
		// are then ignored.
		if (actionBar != null) {
			if (!isToolbarEnabled()) {
				actionBar.hide();
			} else if (isParentReachable()) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parent = ParentChecker.findParentClass(this);
			if (parent != null) {
				Intent intent = new Intent(this, parent);
				// CLEAR_TOP brings back an existing parent in the task and drops what lies above
				// it, instead of stacking a new copy; finish removes this screen as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		// When no parent loads, Home falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	public static class ParentChecker {

		public boolean isParentReachable(MivorioActivity activity, String style) {
			return findParentClass(activity) != null;
		}

		/**
		 * The first class in the activity's parent array that loads and is not the activity's own
		 * class, or null.
		 */
		static Class<?> findParentClass(MivorioActivity activity) {
			// Names are tried in array order and must be fully qualified; an empty array yields
			// null.
			for (String className : activity.getParentClassNamesArray()) {
				try {
					Class<?> parent = Class.forName(className);
					// Skipping the activity's own class keeps Up from restarting the same screen.
					if (parent != activity.getClass()) {
						return parent;
					}
				} catch (ClassNotFoundException e) {
					// not reachable through this name
				}
			}
			return null;
		}
	}
}

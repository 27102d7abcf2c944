/*
 * Gives every grid item the same offset on all four sides, computed once from a dimension
 * resource.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the same small gap on every side of each grid cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	public GridSpacingDecoration(Context context) {
		// Two neighbours' halves add up to the full spacing. Integer division drops an odd pixel:
		// 9 gives 4 per side, so cells are 8 apart.
		halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing) / 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}

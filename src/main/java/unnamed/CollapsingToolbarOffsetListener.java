/*
 * Moves the children of a collapsing toolbar layout as its app bar scrolls, then updates the
 * layout itself from the new offset. Each callback walks every child once and shifts it according
 * to its mode. Only after the last child does it run the layout-wide steps and pass on the
 * fraction of the scroll range used.
 */
package unnamed;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class CollapsingToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
	
	final CollapsingToolbarLayout toolbarLayout;
	
	public CollapsingToolbarOffsetListener(CollapsingToolbarLayout layout) {
		this.toolbarLayout = layout;
	}

	@Override
	public void onOffsetChanged(AppBarLayout layout, int offset) {
        this.toolbarLayout.c = offset;
        // The top inset counts as 0 when the layout holds no insets object.
        int insetTop = this.toolbarLayout.d != null ? this.toolbarLayout.d.getSystemWindowInsetTop() : 0;
        int childCount = this.toolbarLayout.getChildCount();
        int childIndex = 0;
        while (true)
        {
          // The layout-wide steps run only once, after every child has been offset.
          if (childIndex >= childCount)
          {
        	this.toolbarLayout.a();
            if ((this.toolbarLayout.b != null) && (insetTop > 0))
              ViewCompat.postInvalidateOnAnimation(this.toolbarLayout);
            // With height 600, minimum height 200 and inset 50, the range is 350, so an offset of
            // -175 gives a fraction of 0.5.
            int scrollRange = this.toolbarLayout.getHeight() - ViewCompat.getMinimumHeight(this.toolbarLayout) - insetTop;
            this.toolbarLayout.a.b((float) Math.abs(offset) / scrollRange);
            return;
          }
          View child = this.toolbarLayout.getChildAt(childIndex);
          CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)child.getLayoutParams();
          ViewOffsetHelper offsetHelper = CollapsingToolbarLayout.a(child);
          switch (layoutParams.a)
          {
          case 1:
            // Mode 1 follows the scroll up to a per-child cap, so offset -120 with a cap of 80
            // gives 80. Modes other than 1 and 2 leave the child unmoved.
            offsetHelper.a(MathUtils.clamp(-offset, 0, this.toolbarLayout.b(child)));
            break;
          case 2:
            // Mode 2 scales the scroll by the child's float parameter, so offset -120 times 0.5
            // gives 60.
            offsetHelper.a(Math.round(-offset * layoutParams.b));
          }
          ++childIndex;
        }
	}
}

/*
 * Drives the parallax effects for the discover pager. As pages scroll, it shifts a header image
 * and a tab background, and each effect can be switched off by a boolean resource. When a page is
 * selected, it updates the tab typefaces.
 */
package app.discover.pager;

import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverMultiActivityV3;

public class DiscoverPageChangeListener implements ViewPager.OnPageChangeListener {

  public final DiscoverMultiActivityV3 activity;

  public DiscoverPageChangeListener(DiscoverMultiActivityV3 activity) {
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int pixelOffset) {


      if (!activity.getResources().getBoolean(R.bool.discover_disable_parallax_header)) {
        double scrollAmount = -activity.viewPager.getScrollX();
        // The header moves against the pager at 80 px per screen width; for example, scrollX 540
        // on a 1080 screen gives -40.
        int imageScroll = (int)(scrollAmount / (double) activity.screenWidth * 80.0);
        activity.imageHeader.scrollTo(imageScroll, 0);
      }

      if (!activity.getResources().getBoolean(R.bool.discover_disable_parallax_tab_background)) {
        int tabWidth = (activity.tabBackgroundImage.getWidth() - activity.screenWidth) / (activity.tabLayout.getTabCount() + 4);
        // For example, a 2000 background on a 1080 screen with 4 tabs gives tabWidth 920/8 = 115.
        // Position 1 at offset 0.5 then gives 57 + 115 = 172, and any negative result is clamped
        // to 0.
        int imageScroll = (int)(positionOffset * 100 * tabWidth / 100) + (tabWidth * position);
        if (imageScroll < 0) {
          imageScroll = 0;
        }
        activity.tabBackgroundScroll.scrollTo(imageScroll, 0);
      }

  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    activity.updateTabTypefaces(position);
  }
}

/*
 * Routes the back key on the social web view to the fragment's goBack, whose result decides
 * whether the event counts as handled.
 */
package app.social.webkeys;

import android.view.KeyEvent;
import android.view.View;

import com.bridania.master.social.instagram.InstagramSocialWebFragment;

public class SocialWebBackKeyListener implements View.OnKeyListener {

  public final InstagramSocialWebFragment fragment;

  public SocialWebBackKeyListener(InstagramSocialWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the back key's release acts; presses and other keys return false, so they fall through
    // to default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      return fragment.goBack();
    } else  {
      return false;
    }
  }
}

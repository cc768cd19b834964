/*
 * Routes the back key on the news web view to the fragment's goBack, whose result decides whether
 * the event counts as handled.
 */
package app.social.webkeys;

import android.view.KeyEvent;
import android.view.View;

import com.bridania.master.social.instagram.InstagramNewsWebFragment;

public class NewsWebBackKeyListener implements View.OnKeyListener {

  public final InstagramNewsWebFragment fragment;

  public NewsWebBackKeyListener(InstagramNewsWebFragment fragment) {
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

/*
 * Runnable that starts the given frame animation when run; a null drawable makes it do nothing.
 */
package app.view.effects;

import android.graphics.drawable.AnimationDrawable;

import com.bridania.master.view.AnimationStarterImageView;

public class AnimationStartTask implements Runnable {

  public final AnimationDrawable drawable;

  public AnimationStartTask(AnimationStarterImageView view, AnimationDrawable drawable) {
    this.drawable = drawable;
  }

  @Override
  public void run() {
    if (drawable != null) {
      drawable.start();
    }
  }
}

/*
 * Resets a BubbleTextView once its animation ends: clears three bits of its stateFlags and, when
 * the launcher is in edit mode, starts its shake again. The start and repeat callbacks do nothing.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

class BubbleAnimationListener implements Animation.AnimationListener {
    final BubbleTextView view;

    BubbleAnimationListener(BubbleTextView btv) {
      view = btv;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        view.stateFlags &= ~0x10;
        view.stateFlags &= ~0x40;
        view.stateFlags &= ~0x400;
        if (Launcher.isEditMode()) {
            view.startShake(0);
        }
    }
}

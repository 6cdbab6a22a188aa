/*
 * Overlay animation listener that acts only on the end event. It posts a ClearViewRunnable to the
 * application handler, so hiding or removing the overlay happens after the animation callback has
 * returned.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class ToolsShelfFragment$AnimListener implements Animation.AnimationListener {
     final ToolsShelfFragment fragment;
     /**
      * Decides at the end whether the overlay is only made invisible (true) or detached and
      * released (false).
      */
     final boolean hide;

     ToolsShelfFragment$AnimListener(ToolsShelfFragment fragment, boolean hide) {
         this.fragment = fragment;
         this.hide = hide;
     }

     @Override
     public void onAnimationEnd(Animation arg0) {
         IreaderApplication.getInstance().getHandler().post(new ToolsShelfFragment$AnimListener$ClearViewRunnable(this));
     }

     @Override
     public void onAnimationRepeat(Animation arg0) {
     }

     @Override
     public void onAnimationStart(Animation arg0) {
     }
 }

/*
 * Runs on the application handler after a header animation ends. A hiding animation leaves the
 * header container invisible (4 is View.INVISIBLE), and any other animation has the fragment
 * remove the animated header view.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ToolsShelfFragment$ViewAnimListener$ViewAnimEndRunnable implements Runnable {
final ToolsShelfFragment$ViewAnimListener listener;

ToolsShelfFragment$ViewAnimListener$ViewAnimEndRunnable(ToolsShelfFragment$ViewAnimListener viewAnimListener) {
this.listener = viewAnimListener;
}

@Override
public void run() {
if (this.listener.hide) {
this.listener.fragment.shelfHeaderContainer.setVisibility(4);
} else {
this.listener.fragment.removeShelfHeader(this.listener.headerView);
}
}
}

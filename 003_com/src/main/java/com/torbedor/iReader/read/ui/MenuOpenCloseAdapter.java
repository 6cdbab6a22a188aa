/*
 * Connects the reading menu bar's open and close events to the fragment. Opening clears the menu
 * guide flag, logs a menu event with the book id and tells the fragment which source opened the
 * menu. Closing restores reading mode only when no overlay window is shown.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadEventStatistics;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class MenuOpenCloseAdapter implements
                            ReadMenu_Bar.MenuOpenCloseListener {
        final ReadMenuShowTask task;

        MenuOpenCloseAdapter(ReadMenuShowTask task) {this.task=task;}

        @Override
        public void menuClose(int comeFrom) {
            if (task.fragment.overlayWindow == null) {
                task.fragment.restoreReadMode();
            }
        }

        @Override
        public void menuOpen(int comeFrom) {
            if (task.fragment.showMenuGuide) {
                task.fragment.showMenuGuide = false;
            }

            ReadEventStatistics.trackMenuEvent("19-202-300-401-501-e",
                    task.fragment.getBookIdString(), "reading_set");

            task.fragment.onReadMenuOpen(task.menuSource);
        }
    }

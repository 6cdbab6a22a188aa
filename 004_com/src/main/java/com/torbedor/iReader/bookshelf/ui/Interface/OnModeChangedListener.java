package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnModeChangedListener {

  /**
   * Mode codes start at 1; 0 is not among the declared modes.
   */
  int MODE_NONE = 1;
  int MODE_SORT = 2;

  /**
   * 根据type切换相应的mode
   *
   * @param type {@link #MODE_NONE} 切换到无模式，{@link #MODE_SORT} 切换到排序模式
   */
  void onModeSwitched(int type);
}

/*
 * Package-private Runnable constructed from a parent directory, an Android Context and a long.
 */
package com.dj.qinxian.dictupdate;

import android.content.Context;

import java.io.File;

final class DictUpdateTask
  implements Runnable
{
  public final void run()
  {
  }

  DictUpdateTask(File parent, Context context,long due)
  {
  }
}

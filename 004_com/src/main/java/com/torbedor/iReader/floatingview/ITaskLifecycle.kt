/*
 * Mirrors the Activity lifecycle callbacks; only onCreate receives the Activity.
 */
package com.torbedor.iReader.floatingview

import android.app.Activity

interface ITaskLifecycle {
     fun onCreate(activity: Activity)

     fun onStart()

     fun onResume()

     fun onPause()

     fun onStop()

     fun onDestroy()
}

package app.properties

import android.app.Activity
import kotlin.properties.ReadWriteProperty

/** A property of an activity whose value the activity's saved state keeps. */
interface ActivityDelegate<T> : ReadWriteProperty<Activity, T>

package model

import android.graphics.Bitmap

/**
 * An image attached to a trackable log: the picture and its description.
 */
class LogImage(val bitmap: Bitmap, val description: String)

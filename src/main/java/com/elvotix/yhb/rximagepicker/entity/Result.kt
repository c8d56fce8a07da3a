package com.elvotix.yhb.rximagepicker.entity

import android.net.Uri

/** One picked image. */
class Result(val uri: Uri)

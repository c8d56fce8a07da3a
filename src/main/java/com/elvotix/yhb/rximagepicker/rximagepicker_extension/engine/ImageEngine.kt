package com.elvotix.yhb.rximagepicker.rximagepicker_extension.engine

/**
 * Image loader the host app may hand to the SDK; the system pickers load their own thumbnails.
 */
interface ImageEngine

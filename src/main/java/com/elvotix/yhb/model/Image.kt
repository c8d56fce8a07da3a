package com.elvotix.yhb.model

//{ src:"" }

data class Image(
    val src: String
)

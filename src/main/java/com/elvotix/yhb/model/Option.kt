/*
 * Minimal option holding only a nullable type, compared by value.
 */
package com.elvotix.yhb.model

data class Option(val type: String?)

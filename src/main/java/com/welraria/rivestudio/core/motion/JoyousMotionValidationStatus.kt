/*
 * Pass or fail verdict whose jsonValue is the lowercase text written into reports.
 */
package com.welraria.rivestudio.core.motion

enum class JoyousMotionValidationStatus(val jsonValue: String) {
    PASS("pass"),
    FAIL("fail"),
}

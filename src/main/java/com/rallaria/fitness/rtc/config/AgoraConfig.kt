/*
 * App ID plus integer codes for camera facing and participant roles.
 */
package com.rallaria.fitness.rtc.config

var AGORA_APP_ID = "YOUR_AGORA_APP_ID"

const val FRONT_FACING = 1
const val BACK_FACING = 2

const val COACH = 2
const val STUDENT = 1
const val AUDIENCE = 0

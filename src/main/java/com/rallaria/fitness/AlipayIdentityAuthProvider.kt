package com.rallaria.fitness

import io.flutter.plugin.common.MethodChannel

/**
 * Keeps the Flutter result of the identity auth in progress, so it can be answered after the
 * channel handler has returned; null when none is pending.
 */
object AlipayIdentityAuthProvider {
    var alipayIdentityAuthResult: MethodChannel.Result? = null
}

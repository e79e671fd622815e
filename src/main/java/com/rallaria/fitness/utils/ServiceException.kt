/*
 * Exception carrying a server message and its ret code, thrown by sync.
 */
package com.rallaria.fitness.utils

class ServiceException(msg: String, val ret: String) : Exception(msg)

package com.rallaria.fitness.plugins.ufile

import java.util.concurrent.ExecutorService

/**
 * The executor the UFile client runs its work on: every call goes to the wrapped executor.
 */
class UFileExecutorService(private val executor: ExecutorService) : ExecutorService by executor

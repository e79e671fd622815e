/*
 * Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): no Dart runs; the engine only
 * holds the messenger (its dartExecutor) that method channels are built on.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}

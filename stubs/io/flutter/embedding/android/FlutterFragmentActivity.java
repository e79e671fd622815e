/*
 * Stand-in for Flutter's FlutterFragmentActivity (io.flutter.embedding.android): Flutter is the host
 * program and is not served here, so this activity only creates the engine whose messenger carries the
 * method channels, and hands it to configureFlutterEngine. It draws no Flutter UI.
 */
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** Called once from onCreate, after super.onCreate; subclasses register their channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate; the host's side (Flutter's part) reaches the channels through it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

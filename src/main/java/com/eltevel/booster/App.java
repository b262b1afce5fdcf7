/*
 * An Application subclass whose onCreate only calls the superclass.
 */
package com.eltevel.booster;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

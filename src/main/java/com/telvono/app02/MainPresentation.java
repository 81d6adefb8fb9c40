/*
 * Shows a second copy of the main layout on a presentation display. Its MainView is marked
 * external and registers for its own surface callbacks, so native code can tell the two surfaces
 * apart.
 */
package com.telvono.app02;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

public class MainPresentation extends Presentation
{
    public MainPresentation(Context outerContext, Display display)
    {
        super(outerContext, display);
    }
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainView mainView = findViewById(R.id.mainView);
        mainView.external = true;
        mainView.getHolder().addCallback(mainView);
    }
}

package com.zalteno.silverstar;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The start: the launcher activity from the manifest runs its splash and reaches sign-in.
 */
public class AppStartTest extends AppTest {
    @Test
    public void launcherRunsTheSplashToSignIn() {
        Activity reached = launch();
        System.out.println("Started against " + server.baseUrl() + "; reached " + reached.getClass().getSimpleName());
        assertEquals("SignIn", reached.getClass().getSimpleName());
    }
}

package org.tallario.mobime.views.authentication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.views.MoveActivity;

public class SignInTest extends AppTestCase {

    @Test
    public void signInLeadsToTheMap() {
        Activity move = signIn();
        assertEquals(MoveActivity.class, move.getClass());
    }
}

package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {

    @Test
    public void listRoundTripKeepsOrderAndWholeEntries() {
        ArrayList<String> saved = new ArrayList<String>(Arrays.asList("/m/z, a.mp4", "/m/b c.mp4", "/m/a.mp4"));
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("playlist", saved);
        TinyDB again = new TinyDB(RuntimeEnvironment.getApplication());
        assertEquals(saved, again.getListString("playlist"));
        again.remove("playlist");
        assertTrue(again.getListString("playlist").isEmpty());
    }
}

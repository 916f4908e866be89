/*
 * Ties a resource number written out in code to the app as built: the ResourceIds constant must
 * equal R's, and the number must load the expected text and resolve to the kaiseki string entry.
 */
package com.solleto.novel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

    /** ListUpdateDialogForLoop shows getString(2131820689) while it parses: string.kaiseki. */
    @Test
    public void pinnedNumberIsTheNamedResourceInTheRunningApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ResourceIds.string.kaiseki, R.string.kaiseki);
        assertEquals("解析中...", app.getString(2131820689));
        assertEquals("com.solleto.novel:string/kaiseki", app.getResources().getResourceName(2131820689));
    }
}

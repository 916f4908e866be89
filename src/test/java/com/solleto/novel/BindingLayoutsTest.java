/*
 * Two Robolectric checks run over generated and hand-written resource references. The first finds
 * each compiled class ending in Binding in the databinding package, calls its static inflate and
 * then bind on the resulting root. Through reflection, it checks that every public instance field
 * is set, descending into nested bindings. The second resolves every int constant in ResourceIds'
 * nested groups, except styleable, and compares its resource type and entry name with the group
 * and field names. Both tests collect all failures and report them in one assertion.
 */
package com.solleto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The binding classes on their own layouts, and ResourceIds' numbers against the resource table.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // File(URI) needs a file: URI, so the generated classes must be on disk as a directory,
        // not inside a jar.
        File dir = new File(getClass().getClassLoader().getResource("com/solleto/novel/databinding").toURI());
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class")) {
                continue;
            }
            count++;
            Class<?> binding = Class.forName("com.solleto.novel.databinding." + file.replace(".class", ""));
            try {
                // Inflating into a detached FrameLayout with attachToRoot false gives the root a
                // parent for its layout parameters without attaching it. bind then runs on that
                // same root, so both factory methods are exercised.
                Object inflated = binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class)
                        .invoke(null, inflater, new FrameLayout(activity), false);
                checkFields(inflated);
                checkFields(binding.getMethod("bind", View.class).invoke(null, root(inflated)));
            } catch (InvocationTargetException | AssertionError e) {
                // Reflection wraps what inflate or bind throws; unwrapping reports the binding's
                // own error. A lookup failure such as NoSuchMethodException is not caught and
                // stops the test at once.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                failures.add(binding.getSimpleName() + ": " + cause);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Pins how many binding classes exist, so adding or removing a layout that has a binding
        // fails here until the number is changed.
        assertEquals(57, count);
    }

    /** Every public view field is set; an included layout's binding has its own views set too. */
    private static void checkFields(Object binding) throws Exception {
        assertNotNull(root(binding));
        for (Field f : binding.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object value = f.get(binding);
            assertNotNull(f.getName(), value);
            // A public field that is not a View is treated as a nested binding and checked the
            // same way; one without getRoot makes root throw.
            if (!(value instanceof View)) {
                checkFields(value);
            }
        }
    }

    private static View root(Object binding) throws Exception {
        return (View) binding.getClass().getMethod("getRoot").invoke(binding);
    }

    @Test
    public void resourceIdsNumbersNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> failures = new ArrayList<>();
        for (Class<?> group : ResourceIds.class.getDeclaredClasses()) {
            if (group.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field f : group.getDeclaredFields()) {
                if (f.getType() != int.class) {
                    continue;
                }
                int value = f.getInt(null);
                String name = group.getSimpleName() + "." + f.getName();
                try {
                    if (!res.getResourceTypeName(value).equals(group.getSimpleName())
                            || !res.getResourceEntryName(value).replace('.', '_').equals(f.getName())) {
                        failures.add(name + " -> " + res.getResourceName(value));
                    }
                } catch (Resources.NotFoundException e) {
                    failures.add(name + " -> none");
                }
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}

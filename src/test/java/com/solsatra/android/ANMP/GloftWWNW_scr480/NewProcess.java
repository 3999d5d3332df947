package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import org.robolectric.android.controller.ActivityController;

/**
 * The app closed and started again as on a phone, in one JVM: the game keeps its state in statics, which a new process
 * has fresh. Made before the first launch, this holds every static of the game's classes as a new process has it (the
 * classes initialised, arrays, vectors and buffers copied); close() closes the running game (pause, stop, destroy:
 * GameActivity.onDestroy ends the process with System.exit, caught here) and puts those statics back. The app's files,
 * where the game keeps its records, stay, as they do on the phone.
 */
class NewProcess {
    final Map<Field, Object> fresh = new HashMap<>();

    NewProcess() throws Exception {
        String pkg = GameMenu.class.getPackage().getName();
        for (String name : new File("target/classes/" + pkg.replace('.', '/')).list()) {
            Class<?> c = Class.forName(pkg + "." + name.replace(".class", ""), true, GameMenu.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // constants (final primitives and strings) are the same in every process
                if (Modifier.isStatic(m) && !(Modifier.isFinal(m) && (f.getType().isPrimitive() || f.getType() == String.class))) {
                    f.setAccessible(true);
                    fresh.put(f, copy(f.get(null)));
                }
            }
        }
    }

    @SuppressWarnings({"removal", "unchecked"})
    void close(ActivityController<Start> host) throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.pause().stop().destroy();
        } catch (SecurityException e) {
            // the process ends here
        } finally {
            System.setSecurityManager(before);
        }
        for (Map.Entry<Field, Object> e : fresh.entrySet()) {
            Field f = e.getKey();
            Object v = copy(e.getValue());
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, v);
            } else if (v instanceof Collection) {
                ((Collection<Object>) f.get(null)).clear();
                ((Collection<Object>) f.get(null)).addAll((Collection<Object>) v);
            } else if (v != null && v.getClass().isArray()) {
                System.arraycopy(v, 0, f.get(null), 0, Array.getLength(v));
            }
        }
    }

    static Object copy(Object v) {
        if (v instanceof Vector) return new Vector<Object>((Vector<?>) v);
        if (v instanceof Collection) return new java.util.ArrayList<Object>((Collection<?>) v);
        if (v instanceof StringBuffer) return new StringBuffer(v.toString());
        if (v == null || !v.getClass().isArray()) return v;
        Object c = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
        for (int i = 0; i < Array.getLength(v); i++) {
            Array.set(c, i, copy(Array.get(v, i)));
        }
        return c;
    }
}

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MinatourMain in MicroEmulator with its default MIDlet class loader, as a phone would,
 * and drives the game through its keys. The game's classes live in that loader, so they are read by name.
 */
final class Emulator {
    private static Canvas canvas;

    /** The game's canvas on its title; the MIDlet is started when it does not run. */
    static Canvas start() throws Exception {
        // The MIDlet is started once and reused while it still shows the canvas. Key 0 ends it,
        // and the next test starts it again. The screen is then set back to TITLE, because a test
        // may end on any screen.
        if (!shown(canvas)) {
            // The 320 by 240 device gives the screen sizes that the picture checks rely on.
            Headless.main(new String[] {"--resizableDevice", "320", "240", "MinatourMain"});
            settle();
            canvas = (Canvas) display().getCurrent();
        }
        set(canvas, "screen", get(canvas, "TITLE"));
        return canvas;
    }

    /** Whether the MIDlet runs and shows the canvas. */
    static boolean shown(Canvas canvas) {
        final MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() == canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key and waits until the MIDlet has handled it. */
    static void press(int keyCode) throws Exception {
        // This drives the MIDlet's display rather than calling keyPressed directly, so key codes
        // and game actions map as on the device.
        display().keyPressed(keyCode);
        settle();
    }

    static void press(Canvas canvas, int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(canvas.getKeyCode(gameAction));
        }
    }

    /** Waits until the MIDlet's display has handled every event before this call. */
    private static void settle() throws Exception {
        // callSerially runs after the events queued before it, so the countdown marks them
        // handled. After 5 seconds the wait gives up without an error.
        final CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    /** The value of a field, static or not, of the object's class or of a class above it. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static int number(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** Whether the canvas shows the screen of that name. */
    static boolean shows(Canvas canvas, String screen) throws Exception {
        return number(canvas, "screen") == number(canvas, screen);
    }

    /** Calls a method through a method handle: the MIDlet class loader cannot load the classes that reflection makes. */
    static Object call(Object target, String name, Object... args) throws Throwable {
        // The first method with that name and that number of parameters is used, so overloads of
        // equal length are not told apart.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return MethodHandles.lookup().unreflect(method).bindTo(target).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // The search walks up from the object's class. The exception from the top class is thrown
        // when no class declares the field.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}

/*
 * Stand-in for the game engine's host (stubs/): the launcher activity comes up under Robolectric,
 * then each line is a static call by name, as the engine's scripts call Java:
 *   name args...                 a function of com.ixtatro.InvokerKt
 *   some.Class.name args...      a static method (or a Kotlin object's) of that class
 *   wait N                       N seconds pass, on the main looper and for background threads
 *   background / foreground      the app goes to the back, or comes to the front
 * An argument is a word, a "quoted string" or a {"json": "object"} for a Map. Activity, Context,
 * View, IAppProxy and Runnable parameters take no argument: they get the running activity, the
 * engine's view, a proxy that prints each callback, or a callback that prints that it ran.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.startup.InitializationProvider;

import com.ixtatro.IAppProxy;
import com.melvitix.shootingworld3.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays commands given as text, one line per call: each line is parsed, a static method is picked
 * by name and by how well the words convert to its parameter types, and then the main looper is
 * idled. The Unity engine instead calls Java through JNI with a signature built from its script's
 * argument types, so it needs no such scoring.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSession {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private IAppProxy proxy;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ConversionEndpoint.start();
        // Android starts the manifest's providers before any activity; Robolectric leaves it out.
        Robolectric.setupContentProvider(InitializationProvider.class);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        proxy = printingProxy();
        System.out.println("host: " + activity.getClass().getSimpleName() + " is up");

        String file = System.getProperty("host.commands", "");
        try (BufferedReader in = file.isEmpty() ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Paths.get(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    perform(line);
                    shadowOf(getMainLooper()).idle();
                } catch (Throwable t) {
                    Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                    System.out.println("host: " + line + " failed: " + cause);
                }
            }
        }
    }

    /** Lets time pass in steps, on the main looper's clock and for background threads alike. */
    public static void pass(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private void perform(String line) throws Exception {
        List<String> words = tokenize(line);
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (name) {
            case "wait":
                pass(Duration.ofMillis((long) (Double.parseDouble(args.get(0)) * 1000)));
                return;
            case "background":
                controller.pause().stop();
                return;
            case "foreground":
                controller.restart().resume();
                return;
        }
        int dot = name.lastIndexOf('.');
        Class<?> cls = Class.forName(dot < 0 ? "com.ixtatro.InvokerKt" : name.substring(0, dot));
        String methodName = name.substring(dot + 1);
        Object instance = null;
        try {
            instance = cls.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException ignored) {
        }

        Method best = null;
        Object[] bestValues = null;
        int bestScore = Integer.MAX_VALUE;
        for (Method method : cls.getMethods()) {
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (!method.getName().equals(methodName) || (!isStatic && instance == null)) continue;
            Object[] values = new Object[method.getParameterCount()];
            int score = bind(method.getParameterTypes(), args, values);
            if (score < bestScore || (score == bestScore && score < Integer.MAX_VALUE
                    && method.getParameterCount() > best.getParameterCount())) {
                best = method;
                bestValues = values;
                bestScore = score;
            }
        }
        if (best == null) throw new NoSuchMethodException(name + " taking " + args.size() + " argument(s)");
        Object result = best.invoke(Modifier.isStatic(best.getModifiers()) ? null : instance, bestValues);
        if (best.getReturnType() != void.class) System.out.println("host: " + methodName + " -> " + result);
    }

    /**
     * Fills values for the parameters; the lower the score the closer the match, MAX_VALUE for none.
     * Of two as close, the one that takes more parameters is called.
     */
    private int bind(Class<?>[] types, List<String> args, Object[] values) {
        int next = 0;
        int score = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type.isInstance(activity)) {
                values[i] = activity;
            } else if (type == IAppProxy.class) {
                values[i] = proxy;
            } else if (View.class.isAssignableFrom(type) && type.isInstance(activity.mUnityPlayer)) {
                values[i] = activity.mUnityPlayer;
            } else if (type == Runnable.class) {
                values[i] = (Runnable) () -> System.out.println("host: callback ran");
            } else {
                if (next == args.size()) return Integer.MAX_VALUE;
                String arg = args.get(next++);
                boolean quoted = arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"");
                try {
                    if (type == String.class) {
                        values[i] = quoted ? arg.substring(1, arg.length() - 1) : arg;
                        score += quoted ? 0 : 5;
                    } else if (quoted) {
                        return Integer.MAX_VALUE;
                    } else if (type == int.class) {
                        values[i] = Integer.parseInt(arg);
                    } else if (type == long.class) {
                        values[i] = Long.parseLong(arg);
                        score += 1;
                    } else if (type == double.class) {
                        values[i] = Double.parseDouble(arg);
                        score += 2;
                    } else if (type == float.class) {
                        values[i] = Float.parseFloat(arg);
                        score += 3;
                    } else if (type == boolean.class && (arg.equals("true") || arg.equals("false"))) {
                        values[i] = Boolean.parseBoolean(arg);
                    } else if (type == Map.class) {
                        JSONObject json = new JSONObject(arg);
                        Map<String, Object> map = new LinkedHashMap<>();
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, json.get(key));
                        }
                        values[i] = map;
                    } else {
                        return Integer.MAX_VALUE;
                    }
                } catch (Exception notThisType) {
                    return Integer.MAX_VALUE;
                }
            }
        }
        return next == args.size() ? score : Integer.MAX_VALUE;
    }

    private static List<String> tokenize(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean inQuotes = false;
            while (i < line.length() && (inQuotes || depth > 0 || !Character.isWhitespace(line.charAt(i)))) {
                char c = line.charAt(i++);
                if (c == '"') inQuotes = !inQuotes;
                else if (!inQuotes && c == '{') depth++;
                else if (!inQuotes && c == '}') depth--;
            }
            words.add(line.substring(start, i));
        }
        return words;
    }

    private static IAppProxy printingProxy() {
        return (IAppProxy) Proxy.newProxyInstance(IAppProxy.class.getClassLoader(), new Class<?>[]{IAppProxy.class},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? self == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(self) : "printing proxy";
                    }
                    StringBuilder sb = new StringBuilder("proxy: ").append(method.getName()).append('(');
                    for (int i = 0; args != null && i < args.length; i++) sb.append(i > 0 ? ", " : "").append(args[i]);
                    System.out.println(sb.append(')'));
                    return null;
                });
    }
}

package org.chromium.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Chromium's command line (not served by any registry): the process's switch list,
 * under the short names the app calls: b() is initialized, d() init, c() the instance,
 * b(String) append a switch, a(String) has a switch.
 */
public class CommandLine {
    private static CommandLine instance;
    private final Set<String> switches = new HashSet<>();

    public static boolean b() {
        return instance != null;
    }

    public static void d() {
        instance = new CommandLine();
    }

    public static CommandLine c() {
        return instance;
    }

    public void b(String name) {
        switches.add(name);
    }

    public boolean a(String name) {
        return switches.contains(name);
    }
}

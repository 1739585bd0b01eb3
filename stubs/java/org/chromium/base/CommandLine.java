package org.chromium.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Chromium's command line (not served by any registry): the process's switch list,
 * under names that say what each call does.
 */
public class CommandLine {
    private static CommandLine instance;
    private final Set<String> switches = new HashSet<>();

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void init() {
        instance = new CommandLine();
    }

    public static CommandLine getInstance() {
        return instance;
    }

    public void appendSwitch(String name) {
        switches.add(name);
    }

    public boolean hasSwitch(String name) {
        return switches.contains(name);
    }
}

package me.garmetix.recycler.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns texts with '&' colour codes, as written in the language files, into Adventure components.
 */
public final class ColorUtil {

    /**
     * Created once and shared. Only '&' codes such as "&a" are read, not '§' codes.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private ColorUtil() {
    }

    public static Component colorize(String text) {
        return SERIALIZER.deserialize(text);
    }
}

package org.ow2.orchestra.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small helpers: generated ids and file writing.
 */
public final class Misc {

    private static final AtomicLong COUNTER = new AtomicLong();

    private Misc() {
    }

    /**
     * @return the prefix followed by a token that no other call in this JVM returns; a valid xsd:ID
     *         when the prefix starts with a letter or "_"
     */
    public static String getUniqueId(final String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return the prefix followed by a rising counter, for example "ns1", then "ns2"
     */
    public static String getHumanReadableId(final String prefix) {
        return prefix + COUNTER.incrementAndGet();
    }

    /**
     * Writes the text to the file in UTF-8, replacing its content.
     */
    public static void write(final String text, final File file) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

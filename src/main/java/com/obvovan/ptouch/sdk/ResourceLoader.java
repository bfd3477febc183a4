/*
 * Reads a named class-path resource whole and decodes it as UTF-8 text.
 */
package com.obvovan.ptouch.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a resource bundled with the library.
 */
class ResourceLoader {
    String loadResourceAsString(String name) throws IOException {
        try (InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(name)) {
            // A missing resource becomes an IOException instead of null; try-with-resources
            // accepts the null stream and skips closing it.
            if (in == null) {
                throw new IOException("no resource " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

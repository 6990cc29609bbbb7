// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The name, version and main class that a plug-in's plugin.yml gives as "key: value" lines. */
public class PluginDescriptionFile {
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * A missing name, version or main gives null; Bukkit throws InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            int colon = line.indexOf(':');
            if (colon > 0 && !line.startsWith("#"))
                values.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    public String getName() {
        return values.get("name");
    }

    public String getVersion() {
        return values.get("version");
    }

    public String getMain() {
        return values.get("main");
    }
}

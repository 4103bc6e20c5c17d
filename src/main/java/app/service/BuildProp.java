/*
 * Loads the system partition's build.prop into a Properties table when constructed and answers key
 * lookups from it.
 */
package app.service;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {

    private final Properties properties;

    public BuildProp() throws IOException {
        properties = new Properties();
        try (FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(inputStream);
        }
    }

    /**
     * Each call builds a new instance, so the file is read again and an unreadable file throws.
     */
    public static BuildProp getInstance() throws IOException {
        return new BuildProp();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}

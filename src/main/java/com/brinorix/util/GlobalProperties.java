package com.brinorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The program's settings, kept in one properties file in the working directory. Every set stores
 * the file at once, so a value saved now is there at the next start. Jobs read the settings on
 * worker threads while the window may write them, so every access holds the lock.
 */
public class GlobalProperties {
    public static final String FILE_NAME = "nuggetsfinder.properties";

    private static GlobalProperties instance;

    private final Properties properties = new Properties();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Reads the settings file on first use. A missing file gives empty settings.
     */
    public static synchronized GlobalProperties getInstance() throws IOException {
        if (instance == null) {
            GlobalProperties globalProperties = new GlobalProperties();
            File file = new File(FILE_NAME);
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    globalProperties.properties.load(in);
                }
            }
            instance = globalProperties;
        }
        return instance;
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getPropertyValue(String key) throws InterruptedException, IOException {
        lock.lockInterruptibly();
        try {
            return properties.getProperty(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the value as an integer, or defaultValue when the key is absent
     */
    public Integer getPropertyValueAsInteger(String key, int defaultValue) throws InterruptedException, IOException {
        String value = getPropertyValue(key);
        return value == null ? defaultValue : Integer.valueOf(value.trim());
    }

    /**
     * Sets the value and stores the file. A null value removes the key.
     */
    public void setPropertyValue(String key, String value) throws InterruptedException, IOException {
        lock.lockInterruptibly();
        try {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
            try (OutputStream out = new FileOutputStream(FILE_NAME)) {
                properties.store(out, null);
            }
        } finally {
            lock.unlock();
        }
    }
}

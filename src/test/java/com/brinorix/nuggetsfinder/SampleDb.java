package com.brinorix.nuggetsfinder;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.util.GlobalProperties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Loads the stubs/ knowledge base and sample into a fresh schema of the database test and points
 * the program's settings at it. Every test class runs in its own JVM, with target/ as working
 * directory.
 */
public class SampleDb {
    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    public static String schema;

    /** Starts from no settings file: call before anything reads the settings. */
    public static void noSettings() throws Exception {
        Files.deleteIfExists(Paths.get(GlobalProperties.FILE_NAME));
    }

    public static String load() throws Exception {
        noSettings();
        // In mixed case, as a catalog may hold it: the program must use the name as it is.
        schema = "Nuggets_Run_" + System.currentTimeMillis();
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
             Statement stmt = c.createStatement()) {
            stmt.execute("CREATE SCHEMA \"" + schema + "\"");
            ConnectionFactory.setSearchPath(c, schema);
            Path stubs = Paths.get(System.getProperty("basedir", ".."), "stubs");
            stmt.execute(Files.readString(stubs.resolve("knowledge_base.sql")));
            stmt.execute(Files.readString(stubs.resolve("sample.sql")));
        }
        GlobalProperties settings = GlobalProperties.getInstance();
        settings.setPropertyValue("db.url", "127.0.0.1");
        settings.setPropertyValue("db.port", "5432");
        settings.setPropertyValue("db.database", "test");
        settings.setPropertyValue("db.login", "postgres");
        settings.setPropertyValue("db.password", "");
        settings.setPropertyValue("db.schema", schema);
        return schema;
    }

    public static void drop() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
             Statement stmt = c.createStatement()) {
            stmt.execute("DROP SCHEMA IF EXISTS \"" + schema + "\" CASCADE");
        }
    }

    /** The first column of the first row of a query on the sample schema. */
    public static Object queryValue(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
            ConnectionFactory.setSearchPath(c, schema);
            PreparedStatement stmt = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The settings file as stored on disk. */
    public static Properties savedSettings() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(GlobalProperties.FILE_NAME)) {
            properties.load(in);
        }
        return properties;
    }
}

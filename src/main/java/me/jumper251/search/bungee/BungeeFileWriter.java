/*
 * Loads the Bungee side's settings into static fields that other classes read. loadFile first
 * makes the data folder and writes a default config.txt if none exists, with a random 16-character
 * key, a port and a port range. It then reads exactly three key=value lines, in a fixed order, and
 * ends by calling loadJsonFile. loadJsonFile writes a default bungeecords.json if it is missing
 * and parses it into bungeecords. SEARCHBungee.instance must be set before either method runs,
 * because both resolve their files from its data folder.
 */
package me.jumper251.search.bungee;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import me.jumper251.search.utils.StringUtils;

public class BungeeFileWriter {
    public static String KEY;
    public static int PORT;
    public static String[] PORT_RANGE;
    public static JsonObject bungeecords;

    public static void loadFile() {

        if (!SEARCHBungee.instance.getDataFolder().exists()) {
            SEARCHBungee.instance.getDataFolder().mkdir();
        }

        File file = new File(SEARCHBungee.instance.getDataFolder(), "config.txt");
        // The default is written only when the file is absent; if writing fails, the error is
        // printed and the read below then fails.
        if (!file.exists()) {

            try {
                PrintWriter writer = new PrintWriter(file);
                writer.println("key=" + StringUtils.getRandomString(16));
                writer.println("port=5342");
                writer.println("port_range=5400:5900");
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            // Lines are read by position, not by key, so the key, port and range lines must stay
            // in this order.
            String firstLine = br.readLine();
            String secondLine = br.readLine();
            String thirdLine = br.readLine();

            // Index 1 is the text after the first '=' and before any second one; a missing line or
            // a missing '=' ends up in the catch below.
            KEY = firstLine.split("=")[1];
            PORT = Integer.valueOf(secondLine.split("=")[1]);
            // For example, "port_range=5400:5900" gives {"5400", "5900"}, which getFreePort uses
            // as its start and end.
            PORT_RANGE = thirdLine.split("=")[1].split(":");

        } catch (Exception e) {
            // Without key and ports the link can't start, so the plug-in's enable fails here.
            throw new IllegalStateException("Could not read " + file, e);
        }

        loadJsonFile();
    }

    public static void loadJsonFile() {

        File file = new File(SEARCHBungee.instance.getDataFolder(), "bungeecords.json");

        if (!file.exists()) {


            try {
                FileWriter writer = new FileWriter(file);


                JsonArray jArr = new JsonArray();
                // By default the list holds two plain strings, and the enabled flag is false.
                jArr.add(new JsonPrimitive("0.0.0.0:5342"));
                jArr.add(new JsonPrimitive("Another ip"));


                JsonObject object = new JsonObject();
                object.add("enabled", new JsonPrimitive(false));
                object.add("bungeecords", jArr);


                // The object is turned into a string, parsed again and then pretty-printed, so the
                // file holds the same content as indented JSON.
                String jsonString = object.toString();
                JsonParser parser = new JsonParser();

                JsonObject json = parser.parse(jsonString).getAsJsonObject();

                Gson gson = new GsonBuilder().setPrettyPrinting().create();

                String prettyJson = gson.toJson(json);


                writer.write(prettyJson);


                writer.flush();
                writer.close();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // A read or parse failure is only printed, and bungeecords keeps its earlier value, which
        // is null on the first load.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            JsonParser parser = new JsonParser();

            bungeecords = parser.parse(br).getAsJsonObject();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

/*
 * Reads a flat key=value config.cfg from the plugin's data folder into an in-memory map and serves
 * typed lookups from it. load() must run before any getter. If the file is missing, load() first
 * copies the bundled /config.cfg resource there and then reads that copy. The getters never throw:
 * a missing or unparsable value is logged and replaced by null, 0 or false.
 */
package me.jalvoto.guildera;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;

public class configParser {

	private guildera plugin;
	
	/**
	 * Keys and values as read, with all spaces removed; a later line with the same key overwrites
	 * an earlier one.
	 */
	private HashMap<String, String> cf = new HashMap<String, String>();
	
	configParser(guildera pl) {
		plugin = pl;
	}
	
	/**
	 * Every exception is logged and swallowed, so on a read error the map keeps whatever lines
	 * were stored before the failure.
	 */
	public void load() {
		try {
			
			String path = "";
			File file = null;
			
			//Datei-Pfad holen
			path = plugin.getDataFolder().getCanonicalPath();
			
			//Verzeichnis erstellen, wenn nicht vorhanden
			file = new File(path);
			if(!file.exists()) {
				file.mkdirs();
			}
			
			//Zum Pfad Datei hinzufügen
			if(!path.contains("\\")) {
				path = plugin.getDataFolder().getCanonicalPath()+"/"+"config.cfg";
			}else{
				path = plugin.getDataFolder().getCanonicalPath()+"\\"+"config.cfg";
			}
			
			file = new File(path);
			
			//Wenn Datei vorhanden
			if(file.exists()) {
				//Öffne Datei
				BufferedReader in = new BufferedReader(new FileReader(file));
				
				//Lese Datei ein
				String line;
				while ((line = in.readLine()) != null) {
					if(!line.startsWith("//")) {
						if(line.contains("=")) {
							// Spaces are stripped from the whole line, so "max level = 5" becomes
							// key "maxlevel" with value "5", and values cannot contain spaces.
							line = line.replace(" ", "");
							// Only the first two parts are used: "a=b=c" stores key "a" with value
							// "b".
							String[] keyValue = line.split("=", -1);
							// A line like "key=" stores an empty value, which the typed lookups
							// treat as missing.
							cf.put(keyValue[0], keyValue[1]);
						}
					}
				}
				in.close();
				
				return;
			}
			
			//Bei nicht vorhandener Datei, erstelle Sie
			file.createNewFile();
			
			plugin.logger.info("["+plugin.getDescription().getName()+"] No config.cfg detected. Creating new one.");
			
			//Schreibe fehlende Datei
	        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	        // Copies the bundled default into the new file one byte at a time.
	        InputStream is = plugin.getClass().getResourceAsStream("/config.cfg");
	        int c;
	        while((c = is.read()) != -1)
	        {
	            out.writeByte(c);
	        }
	        is.close();
	        out.close();
			
			// The recursive call now finds the file and reads it, returning from the read branch.
			load();

		} catch (Exception exc) {
			plugin.logger.info("ERROR: GuildEra.configParser.java:load() "+exc.toString());
		}
	}
	
	public String getString(String key) {
		try {
			// HashMap.get returns null for an absent key without throwing, so this hands back null
			// and logs nothing.
			return cf.get(key);
		}catch(Exception ex) {
			plugin.logger.info("["+plugin.getDescription().getName()+"] Missing "+key+"(String) in the config file. Please update your config file!");
			plugin.logger.info("["+plugin.getDescription().getName()+"] If "+key+"(String) is not missing in the config file, grab a developer.");
			return null;
		}
	}
	
	public double getDouble(String key) {
		try {
			// A missing key passes null to parseDouble, which throws, so it lands in the catch and
			// yields 0, just like text such as "abc".
			return Double.parseDouble(cf.get(key));
		}catch(Exception ex) {
			plugin.logger.info("["+plugin.getDescription().getName()+"] Missing "+key+"(double) in the config file. Please update your config file!");
			plugin.logger.info("["+plugin.getDescription().getName()+"] If "+key+"(double) is not missing in the config file, grab a developer.");
			return 0;
		}
	}
	
	public int getInt(String key) {
		try {
			// A missing key and text such as "1.5" both make parseInt throw, and both give 0
			// logged as missing.
			return Integer.parseInt(cf.get(key));
		}catch(Exception ex) {
			plugin.logger.info("["+plugin.getDescription().getName()+"] Missing "+key+"(int) in the config file. Please update your config file!");
			plugin.logger.info("["+plugin.getDescription().getName()+"] If "+key+"(int) is not missing in the config file, grab a developer.");
			return 0;
		}
	}
	
	public boolean getBool(String key) {
		try {
			// A missing key throws on the null and returns false with a log line. Any present
			// value other than "true" in any letter case, such as "yes", returns false silently.
			if(cf.get(key).equalsIgnoreCase("true")) return true;		
			return false;
		}catch(Exception ex) {
			plugin.logger.info("["+plugin.getDescription().getName()+"] Missing "+key+"(boolean) in the config file. Please update your config file!");
			plugin.logger.info("["+plugin.getDescription().getName()+"] If "+key+"(boolean) is not missing in the config file, grab a developer.");
			return false;
		}
	}
	
}

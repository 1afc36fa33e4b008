package com.ralrano.java.internal;

import android.content.Context;

import java.util.Properties;

/**
 * Simple key-value storage for strings.
 */
public interface Storage
{
    /**
     * Puts a {@link String} type object in storage.
     */
    void put(String key, String value);

    /**
     * Gets a {@link String} type object from storage.
     */
    String get(String key);

    /**
     * Removes a {@link String} object from storage and returns whether the value removed.
     */
    boolean remove(String key);

    /**
     * Removes all storage data.
     */
    void clear();

    /**
     * Persists current storage data.
     */
    void persist();

    /**
     * Saves strings in {@link android.content.SharedPreferences}.
     */
    class SharedPreferencesStorage implements Storage
    {
        /**
         * SharedPreferences tag to save in.
         */
        public static final String PREFERENCE_TAG = "ralrano";

        private Context context;

        /**
         * Initializes a new instance of {@link SharedPreferencesStorage}.
         */
        public SharedPreferencesStorage(Context context)
        {
            this.context = context;
        }

        @Override
        public void put(String key, String value)
        {
            // apply() writes asynchronously, so persist() has nothing left to do.
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }

        @Override
        public String get(String key)
        {
            // Returns null when the key is absent.
            return context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).getString(key, null);
        }

        @Override
        public boolean remove(String key)
        {
            boolean stored = get(key) != null;
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().remove(key).apply();
            return stored;
        }

        @Override
        public void clear()
        {
            // Unlike put and remove, this uses commit(), so the write finishes before returning.
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().clear().commit();
        }

        @Override
        public void persist()
        {
        }

    }

    /**
     * Saves strings in file system as a .properties file.
     */
    class FileStorage implements Storage
    {
        final private String address;

        /**
         * Loaded lazily on first access; null means the file has not been read yet.
         */
        private Properties dic;

        /**
         * Initializes an instance of {@link FileStorage}.
         *
         * @param address Full address of the file including name (ex. C:/temp/a.txt)
         */
        public FileStorage(String address)
        {
            this.address = address;
        }

        @Override
        public void put(String key, String value)
        {
            // Every accessor loads the file before touching the map.
            if(dic == null)
            {
                restore();
            }
            dic.setProperty(key, value);
        }

        @Override
        public String get(String key)
        {
            if(dic == null)
            {
                restore();
            }
            return dic.getProperty(key);
        }

        @Override
        public boolean remove(String key)
        {
            if(dic == null)
            {
                restore();
            }
            Object removedObject = dic.remove(key);
            return removedObject != null;
        }

        @Override
        public void clear()
        {
            if(dic == null)
            {
                restore();
            }
            dic.clear();
        }

        @Override
        public void persist()
        {
            // Nothing has been loaded or changed, so the file is left untouched rather than
            // overwritten.
            if(dic == null)
            {
                return;
            }
            // Changes made through put, remove and clear reach disk only here.
            Utils.writeToFile(address, dic);
        }

        /**
         * Loads data from system file for further use.
         */
        public void restore()
        {
            // Replaces the in-memory map and discards unsaved changes. A missing file is created
            // empty.
            dic = Utils.readPropertyFile(address);
        }
    }
}

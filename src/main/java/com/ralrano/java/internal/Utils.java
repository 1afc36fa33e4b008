/*
 * Collects static helpers for argument checks, map lookups, and plain-text or .properties file
 * input and output. The file helpers catch their IOExceptions, print the stack trace and carry on.
 * Callers therefore get a null string from readFromFile, or an empty or partial Properties from
 * readPropertyFile, instead of an exception. Both readers first create the file if it does not
 * exist, so reading a missing path leaves an empty file behind.
 */
package com.ralrano.java.internal;

import android.util.Log;

import com.ralrano.java.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

class Utils
{
    /**
     * Checks the given reference for not being null.
     *
     * @param reference The reference to check for not-null.
     * @param parameterName The name of the parameter to use in the exception message.
     * @param <T> The type of the reference.
     *
     * @return reference
     *
     * @throws NullPointerException if reference is null.
     */
    static <T> T checkNotNull(T reference, String parameterName)
    {
        if(reference == null)
        {
            // The parameter name becomes the exception message, so a null uploadPath fails with
            // the message "uploadPath".
            throw new NullPointerException(parameterName);
        }
        return reference;
    }

    static boolean isNullOrEmptyString(String x)
    {
        // Null and the empty string count alike; a string of spaces is not empty.
        return x == null || x.length() == 0;
    }

    static <T> T getOrDefault(String key, Map dictionary, Object otherwise)
    {
        // Checking containsKey instead of testing get for null means a key present with a null
        // value returns null, not the fallback.
        if(dictionary.containsKey(key))
        {
            // This cast is unchecked, so a wrong type surfaces as a ClassCastException where the
            // caller uses the result, not here.
            return (T) dictionary.get(key);
        }
        else
        {
            return (T) otherwise;
        }
    }

    static void writeToFile(String address, String value)
    {
        File file = new File(address);
        // FileOutputStream truncates an existing file, so the value replaces the old contents.
        // PrintStream does not throw on write errors, so only a failure to open the file reaches
        // the catch.
        try(PrintStream stream = new PrintStream(new FileOutputStream(file)))
        {
            stream.print(value);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    static void writeToFile(String address, Properties dic)
    {
        OutputStream output = null;

        try
        {
            // Overwrites the file with the full property set; the null comment argument adds no
            // user comment.
            output = new FileOutputStream(address);

            // save properties file
            dic.store(output, null);
        }
        catch(IOException io)
        {
            io.printStackTrace();
        }
        finally
        {
            if(output != null)
            {
                try
                {
                    output.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    static String readFromFile(String address)
    {
        BufferedReader in = null;
        try
        {
            File configFile = new File(address);
            boolean isNew = configFile.createNewFile(); //Returns false if exists
            if(isNew)
            {
                Timber.log(Log.INFO, "storege file created");
            }

            in = new BufferedReader(new FileReader(configFile));
            String line;
            StringBuilder result = new StringBuilder();
            while((line = in.readLine()) != null) result.append(line).append("\n");
            return result.toString();
        }
        catch(IOException ioException)
        {
            ioException.printStackTrace();
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, because the try block returns on success.
        return null;
    }

    static Properties readPropertyFile(String address)
    {
        Properties properties = new Properties();
        InputStream input = null;

        try
        {

            File configFile = new File(address);
            boolean isNew = configFile.createNewFile(); //Returns false if exists
            if(isNew)
            {
                Timber.log(Log.INFO, address + "created");
            }
            // Properties.load reads ISO 8859-1 text with escapes; a newly created empty file loads
            // as no entries.
            input = new FileInputStream(configFile);

            // load a properties file
            properties.load(input);

        }
        catch(IOException io)
        {
            io.printStackTrace();
        }
        finally
        {
            if(input != null)
            {
                try
                {
                    input.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Never null: even after a failure, the possibly empty or partly loaded object is
        // returned.
        return properties;
    }
}

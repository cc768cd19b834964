/*
 * Small helpers for the app's private storage: reading and writing strings, JSON objects and PNG
 * bitmaps, closing streams quietly, and deleting files or whole directory trees. Reads go through
 * readStringFromInputStream, which joins lines, and JSON parsing sits on top of it. Writes open
 * files with MODE_PRIVATE, replacing any existing content. Most read and write failures come back
 * as a null or false result rather than an exception.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory; a plain file is deleted directly.
     */
    public static void deleteDirectory( File rootFile ) {
        if( rootFile.isDirectory() ) {
            for( File file : rootFile.listFiles() ) {
                deleteDirectory( file );
            }
        }
        rootFile.delete();
    }

    /**
     * Accepts null; an IOException on close is printed and not rethrown.
     */
    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null stream, or for text that is not a JSON object, such as a JSON array.
     */
    public static JSONObject getJsonObjectFromInputStream(InputStream inputStream) {
        String string = readStringFromInputStream(inputStream);

        if (inputStream == null) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            //Not a json object; json stays null.
        }

        return json;
    }

    public static Bitmap readBitmapFromFile(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream inputStream = null;
        Bitmap image;

        try {
            // openFileInput resolves the name inside the app's private files directory, not as an
            // absolute path.
            inputStream = context.openFileInput(filePath);
            image = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            image = null;
        } finally {
            // Runs on both paths; closeInputStream ignores the null left when the file is missing.
            closeInputStream(inputStream);
        }
        return image;
    }

    public static JSONObject readJSONFromFile(Context context, String jsonFilePath) {
        JSONObject json;

        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(jsonFilePath);
            json = getJsonObjectFromInputStream(inputStream);
        } catch (FileNotFoundException e) {
            json = null;
        } finally {
            closeInputStream(inputStream);
        }

        return json;
    }

    /**
     * Reads the same private file as readJSONFromFile but through the application context; a parse
     * error is printed and yields null.
     */
    public static JSONObject readJsonFromFile(String path) {
        String jsonString = readStringFromFile(path);
        JSONObject json = null;
        if (jsonString != null) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public static String readStringFromFile(String path) {
        InputStream inputStream;

        try {
            inputStream = ContextHelper.getApplicationContext().openFileInput(path);
        } catch (FileNotFoundException e) {
            inputStream = null;
        }

        return readStringFromInputStream(inputStream);
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them: a file
     * holding {"a": and 1} on two lines comes back as {"a":1}. Closes the stream on success, and
     * an IOException yields null.
     */
    public static String readStringFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        String string = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            string = stringBuilder.toString();
        } catch (IOException e) {
        }

        return string;
    }

    public static boolean writeBitmapToFile(Context context, String jsonFilePath, Bitmap image) {
        boolean result = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(jsonFilePath, Context.MODE_PRIVATE);
            // Quality 100 has no effect for PNG, which is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            result = false;
        } finally {
            closeOutputStream(fileOutputStream);
        }
        return result;
    }

    /**
     * A null object writes nothing and returns false.
     */
    public static boolean writeJsonToFile(JSONObject json, String jsonFilePath) {
        boolean result;

        if (json != null) {
            result = writeStringToFile(json.toString(), jsonFilePath);
        } else {
            result = false;
        }

        return result;
    }

    public static boolean writeStringToFile(String string, String jsonFilePath) {
	    boolean result = false;

        try {
            Context context = ContextHelper.getApplicationContext();
            OutputStream out = context.openFileOutput(jsonFilePath, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset; true is returned only if both the open
            // and the write succeed.
            out.write(string.getBytes());
            closeOutputStream(out);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }
}

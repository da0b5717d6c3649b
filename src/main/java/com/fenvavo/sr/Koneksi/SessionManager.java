/*
 * Keeps the logged-in user's session in the private SharedPreferences file Sesi and supplies
 * server settings for requests. createLoginSession takes level, lokasi and prefix from the login
 * JSON and commits them together with the user id, name and raw JSON. getUserDetails reads these
 * back into a map, and logoutUser removes them and empties the app cache directory. Every write
 * goes through the one editor made in the constructor, and each method commits its own changes.
 */
package com.fenvavo.sr.Koneksi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class SessionManager {

    /**
     * One editor shared by all methods; its pending changes are saved only when a method calls
     * commit.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;

   
    private static final String PREF_NAME = "Sesi";
    private static final String IS_LOGIN= "IsLoggedIn";
    public static final String KEY_USER= "id_user";
    public static final String KEY_NAMA = "nama";
    public static final String KEY_PASS = "password";
    public static final String KEY_LEVEL= "level";
    public static final String KEY_LOKASI = "lokasi";
    public static final String KEY_PREF="prefix";
    public static final String KEY_MJSON= "mJSON";

    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }


    public void createLoginSession(String id_user, String nama, String json){
        String level="", lokasi="", prefix="";
        try {
            // With several elements, the last one's values win; if parsing fails, the fields keep
            // "" or the values read before the failure.
            JSONArray arr=new JSONObject(json).getJSONArray("hasil");
            for (int i=0; i<arr.length(); i++){
                JSONObject job=arr.getJSONObject(i);
                level=job.getString("level");
                lokasi=job.getString("lokasi");
                prefix=job.getString("prefix");
            }
        }catch (Exception j){
            Log.e("ERROR", j.getMessage());
        }


        // Runs even when parsing failed, so the user is marked logged in with whatever level,
        // lokasi and prefix were read.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USER, id_user);
        editor.putString(KEY_NAMA, nama);
        editor.putString(KEY_LEVEL, level);
        editor.putString(KEY_LOKASI, lokasi);
        editor.putString(KEY_PREF, prefix);
        editor.putString(KEY_MJSON, json);
        editor.commit();

    }

    //LOGOUT
    public void logoutUser(){
        // Also removes KEY_PASS, which only setPass writes.
        editor.remove(IS_LOGIN);
        editor.remove(KEY_USER);
        editor.remove(KEY_NAMA);
        editor.remove(KEY_PASS);
        editor.remove(KEY_LEVEL);
        editor.remove(KEY_LOKASI);
        editor.remove(KEY_PREF);
        editor.remove(KEY_MJSON);
        editor.commit();
        ClearCache();
    }



    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // KEY_USER defaults to "" but the other keys default to null, so callers get null for
        // fields that were never stored.
        user.put(KEY_USER, pref.getString(KEY_USER, ""));
        user.put(KEY_NAMA, pref.getString(KEY_NAMA, null));
        user.put(KEY_LEVEL, pref.getString(KEY_LEVEL, null));
        user.put(KEY_LOKASI, pref.getString(KEY_LOKASI, null));
        user.put(KEY_PREF, pref.getString(KEY_PREF, null));
        user.put(KEY_MJSON, pref.getString(KEY_MJSON, null));

        return user;
    }

    public void setPass(String pass){
        // Only a salted PBKDF2 hash is kept, as Base64 "salt:hash", never the password itself.
        editor.remove(KEY_PASS);
        try {
            // A new random 16-byte salt is made on each call, so the same password stores a
            // different string each time.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Runs 10000 iterations and asks for a 256-bit key.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 10000, 256)).getEncoded();
            editor.putString(KEY_PASS, Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            Log.e("ERROR", e.getMessage());
        }
        // Commits even after a failure, so the old value is gone and KEY_PASS stays absent.
        editor.commit();
    }

    public void ClearCache(){
        try {
            File dir = _context.getCacheDir();
            // Exceptions are ignored so that logout still finishes.
            deleteDir(dir);
        }catch (Exception e){

        }
    }

    /**
     * Deletes depth-first, because a directory can be removed only once it is empty; for dir
     * containing file a and folder b with file c, it deletes a, c, b, then dir. It stops at the
     * first failure and returns false, and it also returns false for null or a path that does not
     * exist.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public String url(){
        // Every request endpoint is the host followed by "sr/".
        return host()+"sr/";
    }
    public String host(){
        // The system property sr.host points the app at another server, such as the stand-in.
        return System.getProperty("sr.host", "https://shop.example/");
    }
    public String scode(){
        return "YOUR_SCODE";
    }
    public int versioncode(){return 1;}
    public String versionname(){return "3.0.1";}

}

/*
 * Keeps the list of owned in-app SKUs in a file on external storage, encrypted with TEA under a
 * key derived from the device UUID. The constructor picks the free or paid file from the
 * sailgrib_free_paid preference and builds the cipher once. The read and write methods then share
 * filePath, the cipher and ownedSkus, and each one replaces that list with a fresh one. The file
 * holds one SKU per line. The encrypted and plain pairs use the same path, so a file must be read
 * with the pair that wrote it.
 */
package com.valtarel.chart;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.iab_util.Inventory;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.DeviceUuidFactory;
import com.valtarel.util.TEA;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class InventoryFile {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private UUID deviceUuid;
    private DeviceUuidFactory uuidFactory;
    private TEA cipher;
    private String filePath;
    private File file;
    /**
     * Each read and write assigns a new list, so a list returned earlier is not changed by later
     * calls.
     */
    private ArrayList<String> ownedSkus = new ArrayList<String>();

    private static final String TAG = InventoryFile.class.getSimpleName();

    private static String PAID_INVENTORY_PATH = "/sailgrib/valtarel.inv";
    private static String FREE_INVENTORY_PATH = "/sailgrib/valtarel_free.inv";


    public InventoryFile() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        // 0 selects the free file and any other number the paid one; a non-numeric value makes
        // parseInt throw, so the constructor fails.
        int freePaidFlag = Integer.parseInt(pref.getString("sailgrib_free_paid","0"));

        this.uuidFactory = new DeviceUuidFactory(SailGribApp.getAppContext());
        deviceUuid = this.uuidFactory.getDeviceUuid();
        Log.d(TAG,"uuid : "+deviceUuid.toString());
        //Prepare encryption
        String key = InventoryFile.xorWithKey(deviceUuid.toString() + "", 22);
        byte[] bytePwd = key.getBytes(Charset.forName("UTF-8"));
        this.cipher = new TEA(bytePwd);
        if (freePaidFlag == 0) {
            this.filePath = Environment.getExternalStorageDirectory()+FREE_INVENTORY_PATH;
        }
        else{
            this.filePath = Environment.getExternalStorageDirectory()+PAID_INVENTORY_PATH;
        }
        this.file = new File(this.filePath);

    }

    public void writeInventoryFile(Inventory inventory) throws IOException {

        // Opening the stream truncates the file at once, so an empty inventory leaves an empty
        // file instead of the old contents.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        ownedSkus=new ArrayList<String>();

        ownedSkus.addAll(inventory.getAllOwnedSkus(ITEM_TYPE_INAPP));
        Log.d(TAG, "----- writing inventory File ------");
        String data = "";
        // Each SKU ends with a newline; for example, SKUs a and b give "a\nb\n".
        for( int i=0; i<ownedSkus.size(); i++) {
            data += ownedSkus.get(i)+"\n";
        }
        byte[] dataBytes = data.getBytes("UTF-8");
        // Nothing is encrypted or written for an empty list, but the stream is still closed.
        if(dataBytes.length>0) {
            os.write(cipher.encrypt(dataBytes));
            os.flush();
        }
        os.close();
    }


    public ArrayList<String> readInventoryFile() {

        File file = new File(this.filePath);
        ownedSkus = new ArrayList<String>();
        if (!file.exists()) {
            Log.i(InventoryFile.TAG, filePath + " file not found");
        } else {
            FileInputStream fis = null;
            // Errors are only logged. The SKUs are added in a single step after decryption, so a
            // failure before that step returns an empty list.
            try {
                fis = new FileInputStream(file);
                // The whole file goes into one array sized from its length and is decrypted with a
                // single call.
                byte[] encData = new byte[(int) file.length()];
                fis.read(encData);
                byte[] decData = cipher.decrypt(encData);
                String data = new String(decData, "UTF-8");
                // split drops trailing empty strings, so "a\nb\n" yields two SKUs; an empty
                // decrypted string still yields one empty entry.
                String[] lines = data.split("\n");
                Collections.addAll(ownedSkus, lines);
                Log.i(InventoryFile.TAG, "We may have found " + ownedSkus.size() + " owned items");
            } catch (FileNotFoundException e) {
                Log.e(InventoryFile.TAG, filePath + " file not found");

            } catch (IOException e) {
                Log.e(InventoryFile.TAG, "Exception while reading file " + e.getMessage());

            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(InventoryFile.TAG, filePath + ": ArrayIndexOutOfBoundsException");
            } catch (Exception e) {
                Log.e(TAG, filePath + ": Exception");
            } finally {
                try {
                    // close the FileInputStream here
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "Error while closing stream " + ex.getMessage());
                }
            }
        }
        return ownedSkus;
    }

        public void writeInventoryFileNotEncrypted(Inventory inventory) throws IOException {

        // Writes the same one-SKU-per-line format as the encrypted variant, but as plain text.
        FileWriter writer = new FileWriter(file);
        ownedSkus=new ArrayList<String>();

        ownedSkus.addAll(inventory.getAllOwnedSkus(ITEM_TYPE_INAPP));
        Log.d(TAG, "----- writing inventory File ------");
        for( int i=0; i<ownedSkus.size(); i++) {
            writer.write(ownedSkus.get(i) + "\n");
        }
        writer.close();
    }


    public ArrayList<String> readNotEncryptedInventoryFile() {

        File file = new File(this.filePath);
        ownedSkus = new ArrayList<String>();
        if (!file.exists()) {
            Log.i(InventoryFile.TAG, filePath + " file not found");
        } else {
            try {
                FileInputStream in = new FileInputStream(this.filePath);
                BufferedReader r = new BufferedReader(new  InputStreamReader(in,"UTF-8"));
                String line;
                Log.d(TAG, "----- reading Inventory File ------");
                // readLine strips line endings, so each SKU comes back without its newline; a
                // blank line gives an empty entry.
                while ((line = r.readLine()) != null) {
                    Log.i(InventoryFile.TAG, "" + line + " is owned");
                    ownedSkus.add(line);
                }
                Log.i(InventoryFile.TAG, "Found " + ownedSkus.size() + " owned items");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ownedSkus;
    }



    /**
     * XORs every char with key, so applying it twice with the same key restores the input. With
     * key 22, 'a' (97) becomes 'w' (119).
     */
    static String xorWithKey(String plaintext, int key) {
        char[] plainchars = plaintext.toCharArray();
        for(int i=0; i<plainchars.length; i++) {
            plainchars[i] ^= key;
        }
        return String.valueOf(plainchars);

    }

}

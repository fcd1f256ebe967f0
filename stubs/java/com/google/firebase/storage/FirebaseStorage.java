/* Stand-in for Firebase (stubs/): works locally, as this project calls it; no server is reached. */
package com.google.firebase.storage;

import java.io.File;

/**
 * Uploads are kept in the folder that setting firebase.storage.dir names (default target/uploads).
 */
public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "target/uploads")));
    }
}

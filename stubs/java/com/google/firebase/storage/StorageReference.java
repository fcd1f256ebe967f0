/* Stand-in for Firebase (stubs/): works locally, as this project calls it; no server is reached. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File location;

    StorageReference(File location) {
        this.location = location;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(location, path));
    }

    /**
     * Writes the bytes to a local file and returns an already finished task, where the real method
     * uploads asynchronously and returns an UploadTask.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        try {
            location.getParentFile().mkdirs();
            Files.write(location.toPath(), bytes);
            return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(location.getAbsoluteFile())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            location.getParentFile().mkdirs();
            Files.copy(Paths.get(uri.getPath()), location.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(location.getAbsoluteFile())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}

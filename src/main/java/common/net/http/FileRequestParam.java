/*
 * Describes one or more local files sent as a single named request parameter. Both constructors
 * turn paths into File objects and cache each file's last path segment as its name. Callers then
 * ask for sizes and names by index and stream each file's bytes with writeContentTo.
 */
package common.net.http;

import android.util.Log;

import common.util.ICancelable;
import common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class FileRequestParam extends RequestParam {
    
    private static final String TAG = FileRequestParam.class.getSimpleName();

    private boolean mMultiFile;

    private int mFileCount;
    private File[] mFiles;
    private String[] mFilenames;

    public FileRequestParam(String name, String filepath) {
        super(name, filepath);

        // Wrapping the single path in an array lets the same loop as the multi-file constructor
        // fill both arrays; "/a/b.jpg" yields the name "b.jpg".
        String[] filepaths = new String[] { filepath };

        mFileCount = filepaths.length;
        Log.d(TAG, "mFileCount:" + mFileCount);

        this.mFiles = new File[mFileCount];
        this.mFilenames = new String[mFileCount];

        for (int i = 0; i < this.mFileCount; i++) {
            this.mFiles[i] = new File(filepaths[i]);
            this.mFilenames[i] = mFiles[i].getName();
        }
    }

    public FileRequestParam(String name, String[] filepath) {
        super(name, filepath.length);

        // This flag is set only here, so isMultiFile marks the array form even when it holds one
        // path. A null array throws at filepath.length.
        this.mMultiFile = true;

        String[] filepaths = filepath;

        this.mFileCount = filepaths.length;
        Log.d(TAG, "mFileCount:" + mFileCount);

        this.mFiles = new File[mFileCount];
        this.mFilenames = new String[mFileCount];

        for (int i = 0; i < this.mFileCount; i++) {
            this.mFiles[i] = new File(filepaths[i]);
            this.mFilenames[i] = mFiles[i].getName();
        }
    }

    public boolean isMultiFile() {
        return this.mMultiFile;
    }

    public int getFileCount() {
        return this.mFileCount;
    }

    public long getSize(int index) {
        return this.mFiles[index].length();
    }

    public long getTotalSize() {
        long length = 0;

        // Sums File.length, which is 0 for a missing file. For example, files of 100 and 250 bytes
        // give 350, and an empty array gives 0.
        for (File file : this.mFiles) {
            Log.d(TAG, "file:" + file.getPath() + ", length:" + file.length());
            length += file.length();
        }

        return length;
    }

    public String getFilename(int index) {
        return this.mFilenames[index];
    }

    /**
     * Opens a fresh stream on each call and closes it in finally, even when the copy fails; os
     * stays open for the caller. index must be in 0..getFileCount()-1.
     */
    public void writeContentTo(int index, OutputStream os, ICancelable... cancelables) throws Exception {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(this.mFiles[index]);

            IoUtils.copy(fis, os, cancelables);
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }
}

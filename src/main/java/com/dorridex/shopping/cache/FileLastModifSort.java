/*
 * Sorts files by last-modified time, oldest first; a missing file reports 0 and so sorts first.
 */
package com.dorridex.shopping.cache;

import java.io.File;
import java.util.Comparator;

/**
 * 按最后修改时间排序，最旧的在前。
 */
public class FileLastModifSort implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        long x = a.lastModified(), y = b.lastModified();
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}

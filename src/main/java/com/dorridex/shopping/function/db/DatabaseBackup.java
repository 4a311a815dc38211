/*
 * Copies the local database file out to the app's storage root and back again. Both directions
 * share one byte copy that returns 0 on success and -1 when the source file is missing or an I/O
 * error occurs.
 */
package com.dorridex.shopping.function.db;

import android.content.Context;

import com.dorridex.shopping.config.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地数据库的导出（复制到存储目录）和导入（从存储目录复制回来），返回 0 表示成功
 */
public class DatabaseBackup {
    private Context context;

    public DatabaseBackup(Context context) {
        this.context = context;
    }

    public int exportDatabase() {
        return copy(context.getDatabasePath(BeanDao.DB_NAME), backupFile());
    }

    public int importDatabase() {
        return copy(backupFile(), context.getDatabasePath(BeanDao.DB_NAME));
    }

    /**
     * Needs StoragePaths.init to have run so rootDirectory points at the storage root.
     */
    private File backupFile() {
        return new File(StoragePaths.rootDirectory, BeanDao.DB_NAME);
    }

    private static int copy(File from, File to) {
        // For example, exporting before the database file exists returns -1.
        if (!from.exists()) {
            return -1;
        }
        // Creates missing parent folders; FileOutputStream then overwrites any existing target.
        to.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}

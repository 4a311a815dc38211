/*
 * Exercises the database test screen and the permission test screen in Robolectric.
 * DBTestActivity's results are read back from the log lines it writes under the tag "test". tap()
 * clears the log before each click, so it returns only that click's lines. Export and import are
 * checked against the backup file under StoragePaths.rootDirectory. Service starts are read in
 * order from the application's queue of started services.
 */
package com.dorridex.shopping.misc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.DBTestActivity;
import com.dorridex.shopping.activity.ui.PermissionTestActivity;
import com.dorridex.shopping.config.StoragePaths;
import com.dorridex.shopping.function.db.BeanDao;
import com.dorridex.shopping.service.MyService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DbTest extends AppTestSupport {

    /** DBTestActivity: two AppleBeans written and read back; the database exported, emptied and imported again. */
    @Test
    public void beansWrittenReadExportedAndImported() {
        DBTestActivity db = openDb();
        // Two write taps store the two beans that the read lists, ids 1024 and 2048.
        db.findViewById(R.id.write_btn).performClick();
        db.findViewById(R.id.write_btn).performClick();
        assertEquals(Arrays.asList("获取数据库AppleBean{id=1024, data_1=abcdefg11, data_2=abcdefg12}",
                "获取数据库AppleBean{id=2048, data_1=abcdefg21, data_2=abcdefg22}"), tap(db, R.id.read_btn));
        assertEquals(Arrays.asList("导出成功"), tap(db, R.id.daochu_btn));
        assertTrue(new File(StoragePaths.rootDirectory, BeanDao.DB_NAME).exists());
        // The database is emptied straight through BeanDao, so a read logs nothing until the
        // import restores both beans.
        new BeanDao(db).clear();
        assertEquals(0, tap(db, R.id.read_btn).size());
        assertEquals(Arrays.asList("导入成功"), tap(db, R.id.daoru_btn));
        assertEquals(2, tap(db, R.id.read_btn).size());
    }

    /** Before anything is written there is no database to export and no backup to import. */
    @Test
    public void exportAndImportFailWithoutFiles() {
        DBTestActivity db = openDb();
        // On a fresh install both buttons log their failure message.
        assertEquals(Arrays.asList("导出失败"), tap(db, R.id.daochu_btn));
        assertEquals(Arrays.asList("导入失败"), tap(db, R.id.daoru_btn));
    }

    /** The service button starts MyService and stops it again. */
    @Test
    public void serviceStartedAndStopped() throws Exception {
        openDb().findViewById(R.id.test_tv).performClick();
        // One tap starts the service and then stops it. The two intents come off the
        // started-services queue in that order.
        assertEquals(MyService.ACTION_START, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(MyService.ACTION_STOP, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    /** PermissionTestActivity asks for storage and phone state and finishes when they are denied, not when granted. */
    @Test
    public void permissionTestFinishesOnlyWhenDenied() {
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        PermissionTestActivity denied = openPermissionTest();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(wanted, asked.requestedPermissions);
        // One of the two permissions is denied, and that is enough to finish the screen.
        denied.onRequestPermissionsResult(asked.requestCode, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        PermissionTestActivity granted = openPermissionTest();
        // The second screen reuses the first request's code. The permissions are granted on the
        // application first, so the screen sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        granted.onRequestPermissionsResult(asked.requestCode, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
    }

    private static DBTestActivity openDb() {
        return open(DBTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), DBTestActivity.class));
    }

    private static PermissionTestActivity openPermissionTest() {
        return open(PermissionTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermissionTestActivity.class));
    }

    /** Taps a button and returns what the screen logged under "test". */
    private static List<String> tap(DBTestActivity db, int button) {
        // Earlier log lines are cleared so that only this tap's output is returned.
        ShadowLog.clear();
        db.findViewById(button).performClick();
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            logged.add(item.msg);
        }
        return logged;
    }
}

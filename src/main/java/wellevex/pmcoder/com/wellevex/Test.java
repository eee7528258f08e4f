/*
 * Instrumented tests that run AppLockPkgDAO on the device store, adding, deleting, finding and
 * listing package names, and AppInfoProvider's lookup by package. Results are printed, not
 * asserted. Because the store is shared, testFind and testFindallPkgs show whatever earlier runs
 * such as testAdd and testDelete left behind.
 */
package wellevex.pmcoder.com.wellevex;

import android.test.AndroidTestCase;

import java.util.List;

import wellevex.pmcoder.com.wellevex.util.AppInfoProvider;
import wellevex.pmcoder.com.wellevex.util.AppLockPkgDAO;

public class Test extends AndroidTestCase {

    /**
     *测试AppLockPkgDAO 
     * 往applocktable 中添加包名信息
     */
    public void testAdd() throws Exception {
        // Each test builds its own DAO from the test context.
        AppLockPkgDAO appLockPkgDAO = new AppLockPkgDAO(getContext());
        appLockPkgDAO.addPackage("xxxx1");
        appLockPkgDAO.addPackage("xxxx2");
        appLockPkgDAO.addPackage("xxxx3");
    }

    /**
     * 往applock中删除信息。
     */
    public void testDelete() throws Exception {
        AppLockPkgDAO appLockPkgDAO = new AppLockPkgDAO(getContext());
        // Removes one of the three names that testAdd inserts.
        appLockPkgDAO.deletePackage("xxxx2");
    }

    /**
     * 在appLockTable表中查询是否存在包名
     */
    public void testFind() throws Exception {
        String packageName = "xxxx1";
        AppLockPkgDAO appLockPkgDAO = new AppLockPkgDAO(getContext());
        // Prints true or false depending on whether testAdd ran earlier.
        boolean haspackage = appLockPkgDAO.findPackage(packageName);
        System.out.println("is haspackage-->" + haspackage);
    }

    /**
     * 查询所有已经添加的包名信息。
     */
    public void testFindallPkgs() throws Exception {
        AppLockPkgDAO appLockPkgDAO = new AppLockPkgDAO(getContext());
        List<String> pkgsList = appLockPkgDAO.getAllPkgsName();
        for (String pkg : pkgsList) {
            // Prints one line for each stored package name.
            System.out.println("list size-->" + pkg);
        }
    }

    public void testGetAPPinfoFromPK() throws Exception{
        AppInfoProvider appInfo = new AppInfoProvider(getContext());
        // The result is discarded, so the test passes unless the lookup throws.
        appInfo.getAppInfoFromPkg("com.shuame.mobile");
    }
}
